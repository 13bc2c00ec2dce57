package manager;

import catr.Catizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * BookFileChecker listens changes in specified bookmark file or in  
 * specified DIR of bookmark files. 
 * Beside checking specified files for changes, there are some utility methods 
 * as for example extraction of URL string from specified line of text.
 * 
 * @see       BookMan
 */
public class BookFileChecker extends Thread {
  private static boolean DEBUG = false;

  // Interval for testing the changes in tracked file/dir of files.
  private static int CHECKINTERVAL = 10*1000; // 10 sec
  
  private boolean run;
  protected File bookFile;
  long lastModified;
  Catizer catizer;

  // Last URL for monitoring for bookfile type 'file', otherwise set to null.
  URL lastURL; 

  //--------------------------------------------------------------------------
  public BookFileChecker(Catizer catizer) {
    setPriority(Thread.MIN_PRIORITY);
    this.catizer = catizer;
    run = true;
  }

  //--------------------------------------------------------------------------
  /**
   * Start the bookmark file/dir monitoring
   * @param bookFile what file (or dir) to track for changes
   * @param lastURL last URL already processed, null to find it out
   * @param lastModified time stamp of the last processing, 0 if the
   *        file/dir has not been processed before
   */
  synchronized void startCheck(File bookFile, URL lastURL, long lastModified) {
    this.bookFile = bookFile;
    this.lastURL = lastURL;

    // A zero stamp takes the file's current modification time as the baseline, so the dialog below
    // does not appear and only changes made after this call are picked up.
    if (lastModified == 0L) {
      // Force processing of whole file/dir
      this.lastModified = bookFile.lastModified();
    }
    else // bookmarks has been processed before
      this.lastModified = lastModified;

    // Ask for automatic bookmark categorization of new bookmarks
    // within the browser.
    if (bookFile.lastModified() > this.lastModified)
      if (JOptionPane.showConfirmDialog(null,
            "You bookmarked some new Web pages within your browser recently. "+
            "Do you want to let them categorize?",
            "New bookmarks", JOptionPane.YES_NO_OPTION, 
            JOptionPane.INFORMATION_MESSAGE) !=
          JOptionPane.OK_OPTION)
      { // Ignore checking of all processed bookmark files
        // - take the file's last modification time as processed
        this.lastModified = bookFile.lastModified();
      }  

    // For a single file, the last URL now in the file becomes the starting point, so links already
    // present are not submitted again; a directory keeps no last URL.
    if (lastURL == null) {
      if (!bookFile.isDirectory()) {
        // Find out last URL for checking after that point
        this.lastURL = extractLastURL();
      }
      else
        this.lastURL = null;
    }

    // A thread can be started only once, so later calls just replace the tracked file, URL and
    // stamp, and the running loop picks them up.
    if (!isAlive()) start();
  }  

  //--------------------------------------------------------------------------
  synchronized void stopCheck() {
    // The thread keeps running and sleeping; the loop skips checking while no file is tracked.
    bookFile = null; // Stop monitoring
  }  

  //--------------------------------------------------------------------------
  public void run() {
    try {
      while(run) {
        // Holding the monitor during a check stops startCheck and stopCheck from swapping the file
        // mid-check; the sleep is outside the block, so those calls never wait a whole interval.
        synchronized(this) {
          if (bookFile != null) {
            // The stamp is read before processing and stored after it, so a change made during the
            // check has a later stamp and is caught on the next round.
            long fileModified = bookFile.lastModified();
            if (fileModified > lastModified) {
              if (bookFile.isDirectory()) 
                checkDir();
              else
                checkFile();
              lastModified = fileModified;
            }
          }
        }
        sleep(CHECKINTERVAL);
      }
    } catch (InterruptedException ex) {ex.printStackTrace();}
  }

  //--------------------------------------------------------------------------
  public void finish() {
    // The loop ends only after the current sleep, so stopping can take up to CHECKINTERVAL (10 s).
    run = false;
  }

  //--------------------------------------------------------------------------
  /**
   * Check DIR for new changes in files
   */
  protected void checkDir() {
    File[] files = bookFile.listFiles();
    for (int i=0; i<files.length; i++) {
      // Only regular files changed after the stored stamp are submitted; subdirectories are not
      // searched.
      if ( (files[i].lastModified() > lastModified) && files[i].isFile() ) {
        URL url = extractURL(files[i]);
        if (url != null) {
          if (DEBUG)
            System.out.println(url.toString()+" submitted for categorization");
          catizer.add(url);
        }
      }
    }
  }

  
  //--------------------------------------------------------------------------
  /**
   * Extracts URL address from specified file.
   * @param file File with some line containing text "http://."
   * @return  URL extracted from first line with substring starting with
   *          "http://." or null in case when no such line exists.
   */
  URL extractURL(File file) {
    try (BufferedReader br = new BufferedReader(new FileReader(file))) {
      String line;
      int i;
      while ((line = br.readLine()) != null) {  // in cycle for skipping plain
                                                // URLs without this prefix!
        if ((i = line.indexOf("http://")) != -1) {
          try {
            return new URL(line.substring(i));
          }
          catch (MalformedURLException me) {me.printStackTrace();}
          break;
        }
      }
    } catch (IOException ex) {ex.printStackTrace();}
      
    return null;
  }
  
  //--------------------------------------------------------------------------
  /**
   * Check bookmark file for changes.
   */
  protected void checkFile() {
    List links = getLinks();

    if (links != null) {
      // lastIndexOf gives -1 when the last URL is null or no longer present, so every link is
      // submitted. For example, links [a, b, c] with last URL b give i = 2, so only c is
      // submitted.
      int i = links.lastIndexOf(lastURL)+1;
      if (DEBUG)
        System.out.println("Last index:"+i);
      for (; i<links.size(); i++) {
        if (DEBUG)
          System.out.println(((URL)links.get(i)).toString()+
                             " submitted for categorization");
        catizer.add(((URL)links.get(i)));
      }
      // An empty list keeps the previous last URL.
      if (links.size() > 0) // set last URL and return
        lastURL = (URL)links.get(links.size()-1);
    }
    else
      JOptionPane.showMessageDialog(null,
          "Problems with reading of the bookmark file", 
          "Bookmark file error", JOptionPane.ERROR_MESSAGE);
  }
  
  //--------------------------------------------------------------------------
  /**
   * Extract links from bookFile.
   * @return  all URLs in bookFile, null in case of some IO error
   */  
  private List getLinks() {
    int i, j;
    BufferedReader br;
    ArrayList links = new ArrayList();

    try {
      br = new BufferedReader(new FileReader(bookFile));
      String line;
      while ((line = br.readLine()) != null) {
        if ((i = line.indexOf("http://")) != -1) {
          if (i > 0 && line.charAt(i-1) == '"')
            j = line.indexOf('"', i+7);
          else
            j = line.indexOf(' ', i+7);
          if (j == -1) j = line.length();  
          try {
            // Malformed links are dropped silently, and only the first link on each line is taken.
            links.add(new URL(line.substring(i, j)));
          }
          catch (MalformedURLException me) {}
        }
      }  
      br.close();
    }
    catch (Exception ex) {ex.printStackTrace(); links = null;}
    // Null signals a read error, while an empty list means the file has no links.
    return links;
  }  
  
  //--------------------------------------------------------------------------
  /**
   * Get last monitored URL in bookmark file. 
   * This method should be called only for monitoring of single bookmark file.
   * @return  URL of last address in bookmarks, that was categorized yet.
   */
  public URL getLastMonitoredURL() {
    return lastURL;
  }  
  
  //--------------------------------------------------------------------------
  /**
   * Get time stamp of correct folder.
   * @return long start time stamp to serialize it
   */
  public long getTimeStamp() {
    // This is the stamp of the last processed change, meant to be passed back as lastModified to
    // startCheck.
    return lastModified;
  }  
  
  //--------------------------------------------------------------------------
  private URL extractLastURL() {
    List links = getLinks();
    if (links != null && links.size() > 0)
      return (URL)links.get(links.size()-1);
    else   
      return null;
  }  
}
