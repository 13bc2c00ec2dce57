/*
 * Holds the application settings, loaded from a preference file of fixed-order lines in the
 * application directory, with built-in defaults when that file can't be read, and hands them to
 * the rest of the program through getters. The constructor finds the directory from the class
 * path, reads the file and then builds a modal PrefDialog whose fields are filled once from the
 * current values. The dialog's OK path checks its fields and writes straight into this object's
 * fields. It may clear and reimport bookmarks through BookMan, then calls writeFile. readFile
 * depends on the exact line order that writeFile produces.
 */
package manager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class Preferences {

  BookMan bookMan;

  /**
   * Joined to appDir with no separator, so appDir must end with one.
   */
  public static final String prefFileName = "caterpref";
  /**
   * Browser names are stored verbatim in the file and compared against the combo box items and the
   * Internet Explorer check in the file chooser.
   */
  public static final String NN = "Netscape Navigator";
  public static final String MOZILLA = "Mozilla";
  public static final String OPERA = "Opera";
  public static final String KONQUEROR = "Konqueror";
  public static final String IE = "Internet Explorer";



  private String appDir;

  private String bookmarkPath;

  private String browser;

  private String googleAPIKey;

  private int minDelta, maxDelta;

  private String lastOpenedFile;

  private URL lastMonitoredURL;

  private long monitorTimeStamp;

  private PrefDialog dlg;

  public Preferences(BookMan bookMan) {

    this.bookMan = bookMan;

    // The directory is the class path text up to the last "caterbook", e.g.
    // "/opt/app/caterbook.jar" gives "/opt/app/"; without a match the whole class path plus a
    // separator is used.
    String c = System.getProperty("java.class.path");
    int ind = c.lastIndexOf("caterbook");
    if (ind != -1) {
      appDir = c.substring(0, ind);
    } else {
      appDir = c + System.getProperty("file.separator");
    }

    // readFile also falls back to defaults on failure, so every field is set before the dialog
    // reads them.
    if (!readFile()) {
      setDefaultValues();
    }

    // Create a dialog object when the main window appears:
    dlg = new PrefDialog(this, bookMan);

  }

  /**
   * An empty bookmarkPath makes getBookmarkFile return null.
   */
  protected void setDefaultValues() {
    minDelta = 1;
    maxDelta = 10;
    browser = NN;
    bookmarkPath = "";
    lastOpenedFile = "";
    lastMonitoredURL = null;
    monitorTimeStamp = 0;
    googleAPIKey = "";
  }

  public void showDlg() {
    dlg.show();
  }

  public String getGooAPIKey() {
    return googleAPIKey;
  }

  /**
   * Reads nine lines in order, skipping the comment line, and cuts each value off at the length of
   * the key that writeFile wrote, e.g. "BROWSER=" is 8 characters, hence substring(8). A missing
   * file, for instance on first run, a short file (readLine returns null, giving a
   * NullPointerException) or a bad number all end in the error dialog, defaults and false.
   */
  boolean readFile() {

    try (BufferedReader br = new BufferedReader(new FileReader(
          appDir + prefFileName))) {
      br.readLine();
      browser = br.readLine().substring(8);
      bookmarkPath = br.readLine().substring(13);
      minDelta = Integer.parseInt(br.readLine().substring(9));
      maxDelta = Integer.parseInt(br.readLine().substring(9));
      lastOpenedFile = br.readLine().substring(11);
      // "LASTMONITORED=" is 14 characters; the single space that writeFile writes for no URL is
      // malformed and maps back to null here.
      String lmon = br.readLine();
      try {
        lastMonitoredURL = new URL(lmon.substring(14));
      } catch (MalformedURLException e) {
        lastMonitoredURL = null;
      }

      // "TIMESTAMP=" is 10 characters.
      monitorTimeStamp = Long.parseLong(br.readLine().substring(10));

      // "KEY=" is 4 characters.
      googleAPIKey = br.readLine().substring(4);

    } catch (Exception e) {
      JOptionPane.showMessageDialog(bookMan, "Problems "
          + "with reading of the preference file",
          "Preference file error", JOptionPane.ERROR_MESSAGE);
      setDefaultValues();
      return false;
    }

    return true;

  }

  /**
   * Overwrites the whole file; every key prefix here must keep the length that readFile's
   * substring offsets expect. On failure only a dialog is shown and the in-memory values stay as
   * they are.
   */
  void writeFile() {

    try {
      PrintWriter pw = new PrintWriter(new FileWriter(
          appDir + prefFileName));

      pw.println("# This is an automatically generated file."
          + " Don't edit it by hand.");
      pw.println("BROWSER=" + browser);
      pw.println("BOOKMARKPATH=" + bookmarkPath);
      pw.println("MINDELTA=" + minDelta);
      pw.println("MAXDELTA=" + maxDelta);
      pw.println("LASTOPENED=" + lastOpenedFile);
      pw.print("LASTMONITORED=");
      // A null URL is written as a single space, which readFile turns back into null.
      if (lastMonitoredURL == null) {
        pw.println(" ");
      } else {
        pw.println(lastMonitoredURL.toString());
      }
      pw.println("TIMESTAMP=" + monitorTimeStamp);
      pw.println("KEY=" + googleAPIKey);

      pw.close();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(bookMan, "Problems "
          + "with writing of the preference file",
          "Preference file error", JOptionPane.ERROR_MESSAGE);
    }
  }

  public String getBrowser() {
    return browser;
  }

  public String getLastOpenedFile() {
    return lastOpenedFile;
  }

  public void setLastOpenedFile(String s) {
    // Null is stored as "" so that writeFile never writes the text "null" into the file.
    if (s == null) {
      lastOpenedFile = "";
    } else {
      lastOpenedFile = s;
    }
  }

  public URL getLastMonitoredURL() {
    return lastMonitoredURL;
  }

  public void setLastMonitoredURL(URL url) {
    lastMonitoredURL = url;
  }

  public long getMonitorTimeStamp() {
    return monitorTimeStamp;
  }

  public void setMonitorTimeStamp(long ts) {
    monitorTimeStamp = ts;
  }

  public int getMaxDelta() {
    return maxDelta;
  }

  public int getMinDelta() {
    return minDelta;
  }

  /**
   * Callers get either a readable file or null, both for an empty path and for an unreadable one.
   */
  public File getBookmarkFile() {
    if (bookmarkPath.equals("")) {
      return null;
    }
    File f = new File(bookmarkPath);
    if (f.canRead()) {
      return f;
    }
    return null;
  }

  public String getAppDir() {
    return appDir;
  }

  /**
   * Modal dialog with Browser, Key and Tree tabs, in that order, so the Key tab has index 1; it is
   * reused for every showDlg call.
   */
  public static class PrefDialog extends JDialog {

    /**
     * The file last picked through Search, or built from the field text in ok(); it is compared
     * with the field so that typed edits are noticed.
     */
    File bookFile;

    JTextField bookFileField;

    private JTextField minDeltaField, maxDeltaField;

    JComboBox browserList;

    private JTextField keyField;

    private JTabbedPane tabbedPane;

    final Preferences prefs;

    public PrefDialog(Preferences prefs, Frame parent) {

      super(parent, "Preferences", true);
      this.prefs = prefs;

      bookFile = null;

      Container cp = getContentPane();

      JPanel brPanel = createBrowserPanel();

      JPanel keyPanel = createKeyPanel();

      JPanel fPanel = createTreePanel();

      JPanel buttonPanel = createButtonPanel();

      Border spaceBorder = BorderFactory.createEmptyBorder(20, 20,
          5, 20);

      tabbedPane = new JTabbedPane();

      brPanel.setBorder(spaceBorder);
      fPanel.setBorder(spaceBorder);
      keyPanel.setBorder(spaceBorder);
      buttonPanel.setBorder(spaceBorder);

      tabbedPane.addTab("Browser", brPanel);
      tabbedPane.addTab("Key", keyPanel);
      tabbedPane.addTab("Tree", fPanel);
      cp.add(tabbedPane, BorderLayout.NORTH);
      cp.add(buttonPanel, BorderLayout.SOUTH);

      pack();
      setLocation(120, 120);
    }

    void cancel() {
      setVisible(false);
    }

    /**
     * Checks run in order minimum, maximum, key; the first failure returns and leaves the dialog
     * open. Values that passed earlier are already stored in prefs but not yet written, e.g. a
     * valid minimum followed by a maximum of "abc" changes prefs.minDelta only in memory.
     */
    void ok() {
      if (!processMinDelta()) {
        return;
      }
      if (!processMaxDelta()) {
        return;
      }
      if (!processKey()) {
        return;
      }

      String fName = bookFileField.getText();
      // A typed path, or one that differs from the chosen file, replaces bookFile.
      if (bookFile == null
          || !fName.equals(bookFile.getAbsolutePath())) {
        bookFile = new File(fName);
      }

      // Only a changed path is checked and triggers a clear and reimport. If the path is
      // unchanged or the field empty, only the browser and numbers are saved.
      if (fName.length() > 0 && !prefs.bookmarkPath
          .equals(bookFile.getAbsolutePath())) {
        if (!bookFile.canRead()) {
          JOptionPane.showMessageDialog(this, "The bookmark "
              + "file " + fName + " is not readible.\n"
              + "Please choose another one.",
              "Bookmark file",
              JOptionPane.INFORMATION_MESSAGE);
          return;
        }

        // The path is stored before the import so that prefs already names the new file while
        // BookMan rebuilds the bookmarks.
        setVisible(false);
        prefs.bookmarkPath = bookFile.getAbsolutePath();
        prefs.bookMan.fileNewFired();
        prefs.bookMan.importBookmarks(bookFile);
      }
      // The browser is stored even when the path is unchanged, and writeFile saves every field.
      prefs.browser = (String) browserList.getSelectedItem();
      prefs.writeFile();
      setVisible(false);
    }

    /**
     * An empty key is refused and the Key tab is brought to the front; an accepted key is also
     * handed to BookMan.
     */
    private boolean processKey() {
      prefs.googleAPIKey = keyField.getText();
      if (prefs.googleAPIKey.length() == 0) {
        JOptionPane.showMessageDialog(this, "Please, set the"
            + " license key obtained from Google",
            "No license key", JOptionPane.ERROR_MESSAGE);
        tabbedPane.setSelectedIndex(1);
        return false;
      }
      prefs.bookMan.setGooAPIKey(prefs.googleAPIKey);
      return true;
    }

    private boolean processMinDelta() {

      // Unparseable text leaves -1, which fails the range check; accepted values run from 1 to
      // 1000 inclusive, so "0", "1001" and "abc" are all refused.
      int deltaValue = -1;
      try {
        deltaValue = Integer.parseInt(minDeltaField
            .getText());
      } catch (NumberFormatException e) {
      }

      if ((deltaValue < 1) || (deltaValue > 1000)) {
        JOptionPane.showMessageDialog(this, "The value "
            + minDeltaField.getText() + " of minimum number of"
            + " bookmarks is not valid.\n"
            + "Please, insert a value between 1 and 1000",
            "Preference file error", JOptionPane.ERROR_MESSAGE);
        return false;
      }

      prefs.minDelta = deltaValue;

      return true;

    }

    private boolean processMaxDelta() {
      // Same rule as processMinDelta, applied to the maximum field.
      int deltaValue = -1;
      try {
        deltaValue = Integer.parseInt(maxDeltaField
            .getText());
      } catch (NumberFormatException e) {
      }

      if ((deltaValue < 1) || (deltaValue > 1000)) {
        JOptionPane.showMessageDialog(this, "The value "
            + maxDeltaField.getText() + " for maximum number "
            + "of bookmarks is not valid.\n"
            + "Please, insert a value between 1 and 1000",
            "Preference file error", JOptionPane.ERROR_MESSAGE);
        return false;
      }

      prefs.maxDelta = deltaValue;

      return true;

    }

    /**
     * Cancel only hides the dialog and writes nothing; because the dialog is reused, edited field
     * text is still there the next time it is shown.
     */
    JPanel createButtonPanel() {

      // Buttons
      JPanel buttonPanel = new JPanel();
      JButton okButton = new JButton("Ok");
      JButton cancelButton = new JButton("Cancel");

      // Button actions:
      okButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
          ok();
        }
      });

      cancelButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
          cancel();
        }
      });

      // Add buttons to button panel:
      buttonPanel.add(okButton, BorderLayout.WEST);
      buttonPanel.add(cancelButton, BorderLayout.EAST);

      return buttonPanel;

    }

    private JPanel createKeyPanel() {
      JPanel keyPanel = new JPanel();

      keyField = new JTextField(prefs.googleAPIKey);

      keyPanel.setLayout(new BorderLayout());
      keyPanel.add(new JLabel("Google WebAPI key:"),
          BorderLayout.NORTH);
      keyPanel.add(keyField, BorderLayout.SOUTH);

      return keyPanel;
    }

    /**
     * A 2x2 grid of labels and three-column fields holding the current minimum and maximum.
     */
    private JPanel createTreePanel() {
      JPanel fPanel = new JPanel();

      minDeltaField = new JTextField(String
          .valueOf(prefs.minDelta), 3);
      maxDeltaField = new JTextField(String
          .valueOf(prefs.maxDelta), 3);

      fPanel.setLayout(new GridLayout(2, 2, 20, 20));
      fPanel.add(new JLabel("Minimum number of bookmarks in "
          + "a folder:"));
      fPanel.add(minDeltaField);
      fPanel.add(new JLabel("Maximum number of bookmarks in "
          + "a folder:"));
      fPanel.add(maxDeltaField);

      return fPanel;
    }

    /**
     * Has to run before browserList is created, because the combo box listener clears
     * bookFileField; the Search listener reads browserList only when it is clicked.
     */
    JPanel createPathPanel() {
      // Path choice box:
      JPanel pathPanel = new JPanel();

      bookFileField = new JTextField(prefs.bookmarkPath, 20);
      JButton searchFileButton = new JButton("Search...");
      searchFileButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {

          JFileChooser myChooser = new JFileChooser();
          String selectedBrowser = (String) browserList
              .getSelectedItem();

          BookmarkFileFilter filter = new BookmarkFileFilter(
              selectedBrowser);
          myChooser.setFileFilter(filter);
          // For Internet Explorer the chooser selects directories instead of files.
          if (selectedBrowser.equals(Preferences.IE)) {
            myChooser
                .setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
          }

          myChooser.setFileHidingEnabled(false);

          if (myChooser.showOpenDialog(PrefDialog.this) == JFileChooser.
              APPROVE_OPTION) {
            bookFile = myChooser.getSelectedFile();
            // If the chooser returns an entry that does not exist and carries the same name as its
            // parent, e.g. "/x/Favorites/Favorites", the parent "/x/Favorites" is used.
            if (selectedBrowser.equals(Preferences.IE) && !bookFile.exists()
                && bookFile.getName().equals(
                bookFile.getParentFile().getName())) {
              bookFile = bookFile.getParentFile();
            }
            bookFileField.setText(bookFile.getAbsolutePath());
          }

        }
      });

      JButton reimportButton = new JButton("Reimport");
      // Reimports the path in the field at once if it is readable, without storing it in prefs or
      // writing the file; an unreadable path does nothing.
      reimportButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {

          File tmpFile = new File(bookFileField.getText());
          if (tmpFile.canRead()) {
            prefs.bookMan.fileNewFired();
            setVisible(false);
            prefs.bookMan.importBookmarks(tmpFile);
          }
        }
      });

      pathPanel.add(bookFileField, BorderLayout.WEST);
      pathPanel.add(searchFileButton, BorderLayout.CENTER);
      pathPanel.add(reimportButton, BorderLayout.EAST);

      return pathPanel;
    }

    private JPanel createBrowserPanel() {

      // Browser selection box:
      JPanel brPanel = new JPanel();

      JPanel pathPanel = createPathPanel();

      String[] browsers = {NN, MOZILLA, OPERA, KONQUEROR, IE};

      browserList = new JComboBox(browsers);
      // Changing the browser empties the path field.
      browserList.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
          bookFileField.setText("");
        }
      });
      // Selecting an item may fire the listener above and clear the field, so the stored path is
      // put back afterwards.
      browserList.setSelectedItem(prefs.browser);

      brPanel.setLayout(new GridLayout(2, 1));
      brPanel.add(browserList);
      brPanel.add(pathPanel);

      bookFileField.setText(prefs.bookmarkPath);

      return brPanel;
    }

  }
}
