package manager;

import catr.Document;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class BookWriter
{
  private Folder parentFolder;
  private PrintWriter out;
  private BookTreeModel model;
  
  /**
   * Only root's child folders are written, each recursively; root's own label and documents are
   * not. Clears the modified flag and returns true; if writing fails, shows the error and returns
   * false with the flag kept.
   */
  public boolean writeFile(BookTreeModel model, String filename)
  {
     try
     {
       out = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
       out.println("<!DOCTYPE xbel PUBLIC \"+//IDN python.org//DTD XML Bookmark Exchange Language 1.0//EN//XML\" \"http://www.python.org/topics/xml/dtds/xbel-1.0.dtd\">");
       out.println("<xbel version=\"1.0\">");

       for(Enumeration e = ((Folder)model.getRoot()).children(); e.hasMoreElements() ; )
       {
          writeFolder((Folder)e.nextElement());
       }
       out.println("</xbel>");
       out.close();  
       if (out.checkError())
         throw new IOException("Writing of " + filename + " failed");
     }
     catch(Exception e)
     {
       JOptionPane.showMessageDialog(null, e.getMessage(), 
                     "Save bookmarks", 
                     JOptionPane.ERROR_MESSAGE);
       return(false);
     }
     
     model.resetModifiedFlag();
     return(true);
  }


  /**
   * A folder's own bookmarks are written before its subfolders, so nesting in the file follows the
   * tree.
   */
  void writeFolder(Folder selectedFolder)
  {
     Iterator i = selectedFolder.getDocs().iterator();
     out.println("<folder>");
     out.println("<title>"+escape(selectedFolder.getLabel())+"</title>");
     
     while (i.hasNext() )
     {
	        Document doc = (Document) i.next();
	        out.println("<bookmark href=\""+escape(doc.getURL().toString())+"\">");
	        out.println("<title>"+escape(doc.getTitle())+"</title>");
                out.println("</bookmark>");  
     }

     for(Enumeration e = selectedFolder.children(); e.hasMoreElements() ; )
     {
        writeFolder((Folder)e.nextElement());        
     }
     out.println("</folder>");
  }

  /** Writes the XML markup characters of the text as entities, which BookReader reads back. */
  static String escape(String text)
  {
     return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
  }
 
}
