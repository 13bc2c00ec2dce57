package manager;

import catr.Document;
import catr.Repository;
import catr.TFVector;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Reader of a bookmark file. It builds a BookTreeModel of Folders
 * from the folder/bookmark structure of the file and adds Documents
 * missing in the repository to it.
 * 
 * @see       BookMan
 */
public class BookReader {
  private static boolean DEBUG = false;

  private Repository repos;
  private Folder parentFolder;

  private BufferedReader reader;
  private BookTreeModel treeModel;

  //--------------------------------------------------------------------------
  public BookReader(Repository repos) {
    this.repos = repos;
    parentFolder = null;
    reader = null;
    treeModel = null;
  }

  //--------------------------------------------------------------------------
  BookTreeModel readFile(String fileName, Preferences prefs) {
  //--------------------------------------------------------------------------
    parentFolder = new Folder("Top");
    // parentFolder marks where new folders and bookmarks are added; readFolder moves it down and
    // back up as it recurses.
    treeModel = new BookTreeModel(parentFolder, prefs);

    try {
      reader = new BufferedReader(new FileReader(fileName));
      String line;
      while ((line = reader.readLine()) != null) {
        // Outside any folder, only lines containing "<folder>" matter; all other lines are
        // skipped.
        if (line.indexOf("<folder>") != -1) {
          this.readFolder();
        }
      }
      treeModel.checkDoubleOthers();
    }
    catch (IOException | RuntimeException err) {
      // A file cut short, or a folder line without a title, fails the same way as a read error.
      JOptionPane.showMessageDialog(null, err.getMessage(), 
                    "Load bookmarks", 
                    JOptionPane.ERROR_MESSAGE);
      err.printStackTrace(); 
      // Null tells the caller that loading failed, after the error message has been shown.
      treeModel = null;
    }
    finally {
      try { reader.close(); } catch (Exception e) { }
    }
    return treeModel;
  }  
  
  //--------------------------------------------------------------------------
  void readFolder() throws IOException {
    // The folder title is expected on the line right after "<folder>"; the offset of 7 skips the
    // "<title>" tag.
    String line = reader.readLine();

    int i = line.indexOf("<title>") + 7;
    int j = line.indexOf("</title>", i);
    Folder newFolder = new Folder(unescape(line.substring(i,j)));

    treeModel.addFolder(parentFolder, newFolder);

    // Nested folders and bookmarks read below are added to this folder.
    parentFolder = newFolder; 

    line = reader.readLine();
    while (line.indexOf("</folder>") == -1) { 
      if (line.indexOf("<folder>") != -1) {
        this.readFolder();
      }
      else { // line with bookmark
        if (line.indexOf("<bookmark") != -1)
          this.readBookmark(line);
      }
      line = reader.readLine();
    } // folder content

    // After "</folder>", the insertion point returns to this folder's parent in the tree.
    parentFolder = (Folder)newFolder.getParent(); // set parent for next adds
  }

  //--------------------------------------------------------------------------
  void readBookmark(String line) throws IOException {
    Document doc;

    // The offset of 6 skips href=" and the URL ends at the next quote.
    int i = line.indexOf("href=\"") + 6;
    int j = line.indexOf("\"",i);
    URL url;
    try {
      url = new URL(unescape(line.substring(i,j)));
    }
    catch (MalformedURLException me) {
      me.printStackTrace();
      return;
    }
    doc = repos.getDoc(url);
    if (doc == null) {
      if (DEBUG)
        System.out.println("Document "+url+" is not in repository!");
      // The title line is read only for documents not yet in the repository; for known documents
      // it is consumed by the loop below.
      line = reader.readLine();

      i = line.indexOf("<title>") + 7;
      j = line.indexOf("</title>");
      if (i != -1 && j != -1)
        doc = new Document(url, unescape(line.substring(i, j)),
                           new TFVector());
      else // Hand editing of browser bookmarks without title!
        doc = new Document(url);
      repos.addDoc(doc);
    }

    parentFolder.addDoc(doc);
    // Lines are consumed through "</bookmark>", so the next read starts after this bookmark. For a
    // new bookmark without a title line, the line read last is that closing tag already.
    if (line.indexOf("</bookmark>") == -1)
      line = reader.readLine();
    while (line.indexOf("</bookmark>") == -1) 
      line = reader.readLine();
  }

  /** Reads back the entities that BookWriter writes for the XML markup characters. */
  static String unescape(String text) {
    return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
               .replace("&amp;", "&");
  }
}
