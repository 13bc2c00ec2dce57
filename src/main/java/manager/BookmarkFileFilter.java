/*
 * File chooser filter that picks an extension and description from a browser name and accepts
 * directories plus files whose lowercased extension begins with that extension.
 */
package manager;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class BookmarkFileFilter extends FileFilter 
{

    //Accept all directories and all files with specified extension and proper description
    protected String ext;
    protected String desc;
    
    public BookmarkFileFilter(String filter)
    {
      
      if(filter.equals( "Netscape Navigator") )
      {
         // htm also admits html files, since accept compares by prefix.
         ext="htm";
         desc="Netscape bookmarks (*.html)";
      }
      else if(filter.equals("Mozilla"))
      {
         ext="html";
         desc="Mozilla bookmarks (*.html)";
      }
      else if(filter.equals("Opera"))
      {
         ext="adr";
         desc="Opera bookmarks (*.adr)";
      }
      else if(filter.equals("Konqueror"))
      {
         ext="xml";
         desc="Konqueror bookmarks (*.xml)";
      }
      else if(filter.equals("Internet Explorer"))
      {
         // An empty extension is a prefix of any extension, so every file that has an extension
         // passes accept.
         ext="";
         desc="IE favorites directory";
      }
      else
      {
         //default
         ext="htm";
         desc="HTML bookmark files";
      }
      
    }

    //Accept all directories and all files whose extension starts with the filter's one.
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }

        String extension = getExtension(f);
        if (extension != null && extension.startsWith(ext))
                return true;

        return false;
    }

    //The description of this filter
    public String getDescription() {
        return desc;
    }

    /**
     * Returns the lowercased text after the last dot, or null when there is no dot or the dot is
     * first (as in .profile) or last; such files are rejected unless they are directories.
     */
    public String getExtension(File f) {
  	String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');
        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }

}
