/*
 * Drives the bookmark manager's window end to end. Each test makes a fresh app directory through
 * AppDir.create, starts a BookMan, builds folders and documents directly in its tree model, and
 * then works the Swing components, menus, file choosers and option dialogs as a user would. A call
 * that blocks on a modal dialog runs in a thread from inThread; the test thread answers the dialog
 * and then joins that thread. tearDown finishes the bookmark checker and disposes the window, so
 * that no manager outlives its test.
 */
package manager;

import static manager.AppDir.answer;
import static manager.AppDir.awaitDialog;
import static manager.AppDir.find;
import static manager.AppDir.inThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static java.nio.file.StandardOpenOption.APPEND;

import catr.Category;
import catr.Catizer;
import catr.Document;
import catr.Repository;
import catr.TFVector;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;

/** The main window's jobs, through BookMan as main creates it. */
public class BookManTest {

  private static final String DIR = "http://directory.google.com/Top/";
  /**
   * Holds the last manager a test created, whether through start or directly, so that tearDown
   * closes it.
   */
  private BookMan man;

  @After
  public void tearDown() {
    if (man != null) {
      // The checker is finished as well as the window disposed; the monitored-file test also calls
      // tearDown midway, before it starts a second manager.
      man.bookChecker.finish();
      man.dispose();
    }
  }

  /** Starts the manager on a new app directory with these preferences. */
  private BookMan start(String... prefs) throws Exception {
    // With preferences given, caterpref names Mozilla and a key, so start opens no preferences
    // dialog and can run on the calling thread.
    AppDir.create(prefs);
    man = new BookMan();
    man.start();
    return man;
  }

  private Folder folder(Folder parent, String label) {
    Folder f = new Folder(label);
    // Added through the manager's tree model, which the tree and the table display.
    man.treeModel.addFolder(parent, f);
    return f;
  }

  private Folder top(String label) {
    return folder((Folder) man.treeModel.getRoot(), label);
  }

  private static Document doc(String url, String category) throws Exception {
    Document d = new Document(new URL(url), url.substring(11), new TFVector());
    if (category != null) {
      // The category is built from its URL alone and is not stored in any repository here.
      d.assignCategory(new Category(new URL(DIR + category)));
    }
    return d;
  }

  private void select(Folder f) {
    man.tree.setSelectionPath(new TreePath(f.getPath()));
  }

  private static File write(File file, String text) throws Exception {
    Files.write(file.toPath(), text.getBytes());
    return file;
  }

  @Test(timeout = 30000)
  public void firstStartShowsTheWindowAndAsksOnlyForPreferences() throws Exception {
    // With no preferences given, the shipped caterpref stays, so start opens the modal Preferences
    // dialog and has to run in its own thread.
    AppDir.create();
    man = new BookMan();
    Thread starting = inThread(man::start);
    // Hiding the dialog ends its modal show and lets start finish; awaitDialog pauses first,
    // because a dialog hidden too early never returns.
    awaitDialog("Preferences").setVisible(false);
    starting.join();
    assertTrue(man.isShowing());
    assertTrue(man.tree.isShowing());
    assertTrue(man.table.isShowing());
    assertEquals("Ready", man.statusLabel.getText());
  }

  @Test(timeout = 30000)
  public void preferencesOkChecksTheLimitsAndTheKeyThenWritesCaterpref() throws Exception {
    start("KEY=key");
    Thread showing = inThread(man.pref::showDlg);
    JDialog dlg = awaitDialog("Preferences");
    JTabbedPane tabs = (JTabbedPane) find(dlg, JTabbedPane.class, null);
    // The fields are found by position: component 3 of tab 2 is read back below as the maximum
    // delta, and component 1 of tab 1 as the key.
    JTextField max = (JTextField) ((Container) tabs.getComponentAt(2)).getComponent(3);
    JTextField key = (JTextField) ((Container) tabs.getComponentAt(1)).getComponent(1);
    JButton ok = (JButton) find(dlg, JButton.class, "Ok");

    // 1001 brings up an error dialog whose message names the value, and the Ok click returns only
    // once that dialog is answered.
    max.setText("1001");
    Thread okThread = inThread(ok::doClick);
    assertTrue(answer("Preference file error", JOptionPane.OK_OPTION).contains("1001"));
    okThread.join();
    max.setText("5");
    // An empty key raises its own dialog; after it, the Preferences dialog stays open with the key
    // tab, index 1, selected.
    key.setText("");
    okThread = inThread(ok::doClick);
    answer("No license key", JOptionPane.OK_OPTION);
    okThread.join();
    assertEquals(1, tabs.getSelectedIndex());
    assertTrue(dlg.isShowing());

    key.setText("newkey");
    ((JComboBox) find(dlg, JComboBox.class, null)).setSelectedItem(Preferences.OPERA);
    // Valid values open no further dialog, so Ok is clicked on this thread and the showDlg thread
    // ends.
    ok.doClick();
    showing.join();
    // A new Preferences reads caterpref again, so these checks see what Ok wrote.
    Preferences read = new Preferences(null);
    assertEquals(5, read.getMaxDelta());
    assertEquals("newkey", read.getGooAPIKey());
    assertEquals(Preferences.OPERA, read.getBrowser());
  }

  @Test(timeout = 30000)
  public void savedBookmarksAreOpenedAgain() throws Exception {
    start("KEY=key");
    Folder jazz = folder(top("Arts"), "Jazz");
    Document notes = doc("http://www.jazz-notes.example/?a=1&b=2", null);
    // The ampersand, quotes and angle brackets must survive writing the XML and reading it back.
    notes.setTitle("Notes & \"Solos\" <live>");
    man.treeModel.addDoc(jazz, notes);
    // The folder name has a dot, yet the file chosen as list is saved as list.xml, which shows the
    // extension is added to the file name and not at that dot.
    File folder = new File(man.pref.getAppDir(), "my.books");
    folder.mkdir();

    Thread saving = inThread(man::fileSaveAsFired);
    JFileChooser chooser = (JFileChooser) find(awaitDialog("Save"), JFileChooser.class, null);
    chooser.setSelectedFile(new File(folder, "list"));
    chooser.approveSelection();
    saving.join();
    String saved = new File(folder, "list.xml").getPath();
    assertEquals(saved, man.xbelFileName);
    DocumentBuilderFactory xml = DocumentBuilderFactory.newInstance();
    // Keeps the parser from loading any external DTD the saved file names.
    xml.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    // Titles come in document order, Arts, then Jazz, then the bookmark's at index 2.
    assertEquals("Notes & \"Solos\" <live>",
        xml.newDocumentBuilder().parse(saved).getElementsByTagName("title").item(2).getTextContent());

    // No dialog is answered here: the tree that was just saved counts as unmodified, so a new tree
    // opens without asking.
    man.fileNewFired();
    assertEquals(0, man.treeModel.getChildCount(man.treeModel.getRoot()));
    man.openXBELfile(saved);
    Folder arts2 = (Folder) man.treeModel.getChild(man.treeModel.getRoot(), 0);
    Folder jazz2 = (Folder) arts2.getChildAt(0);
    assertEquals("Arts:Jazz", jazz2.getLabelPath());
    Document notes2 = (Document) jazz2.getDocs().iterator().next();
    assertEquals("Notes & \"Solos\" <live>", notes2.getTitle());
    assertEquals(notes.getURL().toString(), notes2.getURL().toString());
    assertFalse(man.treeModel.isModified());

    // a file that cannot be written: the error is shown and the bookmarks stay modified
    man.treeModel.addDoc(jazz2, doc("http://www.bebop-archive.example/", null));
    // A directory given as the file name makes the save fail, and fileSaveFired blocks on the
    // error dialog until it is answered.
    man.xbelFileName = folder.getPath();
    Thread failing = inThread(man::fileSaveFired);
    answer("Save bookmarks", JOptionPane.OK_OPTION);
    failing.join();
    assertTrue(man.treeModel.isModified());
  }

  /** Right-clicks the row and picks the item of the popup menu that opens. */
  private Thread popup(int row, String item) {
    // The cell is column 1 of the row, and the event falls two pixels inside it.
    Rectangle r = man.table.getCellRect(row, 1, true);
    // A right-button click flagged as a popup trigger, which makes the table open its popup menu.
    man.table.dispatchEvent(new MouseEvent(man.table, MouseEvent.MOUSE_CLICKED, 0,
        MouseEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
    JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    // Both menu items open modal dialogs, so the click runs in another thread, which the caller
    // joins after answering.
    return inThread(((JMenuItem) find(menu, JMenuItem.class, item))::doClick);
  }

  @Test(timeout = 30000)
  public void browseRenameAndDeleteBookmarks() throws Exception {
    start("KEY=key", "MINDELTA=2");
    Folder arts = top("Arts");
    Folder jazz = folder(arts, "Jazz");
    Document own = doc("http://www.bluenote-cellar.example/", null);
    Document first = doc("http://www.jazz-notes.example/", null);
    Document second = doc("http://www.bebop-archive.example/", null);
    man.treeModel.addDoc(arts, own);
    man.treeModel.addDoc(jazz, first);
    man.treeModel.addDoc(jazz, second);

    select(arts);
    // The folder's table lists its whole subtree, its own bookmark first and then both of Jazz's:
    // three rows.
    assertEquals(3, man.table.getRowCount());
    assertEquals("In the subtree: 3", man.countLabel.getText());
    assertEquals(own.getURL(), man.table.getValueAt(0, 2));
    // Selecting a row puts that bookmark's URL in the URL field.
    man.table.setRowSelectionInterval(2, 2);
    assertEquals(second.getURL().toString(), man.urlField.getText());

    select(jazz);
    Thread renaming = popup(0, "Rename...");
    JDialog input = awaitDialog("Input");
    ((JTextField) find(input, JTextField.class, null)).setText("Jazz Notes");
    ((JButton) find(input, JButton.class, "OK")).doClick();
    renaming.join();
    assertEquals("Jazz Notes", man.table.getValueAt(0, 1));

    // With MINDELTA=2, deleting one of Jazz's two bookmarks brings a folder deletion question
    // naming Arts:Jazz; after yes, the folder is gone and its remaining bookmark sits in Arts.
    Thread deleting = popup(1, "Delete");
    assertTrue(answer("Folder deletion", JOptionPane.YES_OPTION).contains("Arts:Jazz"));
    deleting.join();
    assertEquals(0, arts.getChildCount());
    select(arts);
    assertEquals(Arrays.asList(own, first), new ArrayList(arts.getDocs()));
    assertEquals("In the subtree: 2", man.countLabel.getText());
  }

  private static List<String> browserLog(int lines) throws Exception {
    // The environment variable names a log file; the checks below expect one line per started
    // browser, holding the command name, a space and the URL.
    File log = new File(System.getenv("CATERBOOK_BROWSER_LOG"));
    // Polls for up to 100 times 100 ms, ten seconds, until the file exists with at least the asked
    // number of lines, then returns whatever is there.
    for (int i = 0; i < 100 && (!log.exists() || Files.readAllLines(log.toPath()).size() < lines); i++) {
      Thread.sleep(100);
    }
    return Files.readAllLines(log.toPath());
  }

  @Test(timeout = 30000)
  public void showAndHelpStartTheChosenBrowser() throws Exception {
    start("KEY=key");
    // Lines already in the log from earlier runs are counted and skipped, so only this test's two
    // lines are compared.
    int before = new File(System.getenv("CATERBOOK_BROWSER_LOG")).exists() ? browserLog(0).size() : 0;
    man.urlField.setText("www.jazz-notes.example");
    ((JButton) find(man.getContentPane(), JButton.class, "Show")).doClick();
    browserLog(before + 1);
    // Menu 2, item 1, found by position, starts the browser on the help page.
    man.getJMenuBar().getMenu(2).getItem(1).doClick();
    List<String> log = browserLog(before + 2);
    assertEquals(Arrays.asList("mozilla http://www.jazz-notes.example", "mozilla http://docs.example/"),
        log.subList(before, before + 2));
  }

  private void drop(Folder target, URL url) {
    Rectangle r = man.tree.getPathBounds(new TreePath(target.getPath()));
    DropTarget dt = man.tree.getDropTarget();
    // drop is called directly on the tree's drop target, with a move event whose data is the URL
    // as plain text.
    dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), new Point(r.x + 2, r.y + 2),
        DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
      @Override
      public Transferable getTransferable() {
        return new StringSelection(url.toString());
      }
    });
  }

  @Test(timeout = 30000)
  public void droppedBookmarksMoveAndRecommendedPagesAreAdded() throws Exception {
    start("KEY=key");
    Folder arts = top("Arts");
    Folder home = top("Home");
    Document d = doc("http://www.jazz-notes.example/", null);
    man.repos.addDoc(d);
    man.treeModel.addDoc(arts, d);
    select(arts);
    // Dropping a bookmark's URL on another folder moves the bookmark there and selects that
    // folder.
    drop(home, d.getURL());
    assertEquals(0, arts.getNDocs());
    assertEquals(Arrays.asList(d), new ArrayList(home.getDocs()));
    assertEquals(home, man.tree.getSelectedFolder());

    Document recommended = doc("http://www.bebop-archive.example/", null);
    // With these pages in the recommendations table, dropping one of them adds it to the target
    // folder.
    man.tableModel.updateTableRecomended(new ArrayList(Arrays.asList(d, recommended)));
    drop(arts, recommended.getURL());
    assertEquals(Arrays.asList(recommended), new ArrayList(arts.getDocs()));
  }

  @Test(timeout = 30000)
  public void aFolderOverTheMaximumIsSplitByTheNextCategoryLevel() throws Exception {
    // With MAXDELTA=2, the third bookmark filed in Arts goes over the maximum and brings up the
    // splitting question.
    start("KEY=key", "MAXDELTA=2");
    Document jazz = doc("http://www.jazz-notes.example/", "Arts/Music/Styles/Jazz");
    Document bebop = doc("http://www.bebop-archive.example/", "Arts/Music/Styles/Jazz");
    Document ballet = doc("http://www.ballet.example/", "Arts/Dance/Ballet");
    for (Document d : Arrays.asList(jazz, bebop, ballet)) {
      // addBookmark blocks on the categorization question, whose message proposes Arts; yes files
      // each bookmark under an Arts folder.
      Thread adding = inThread(() -> man.addBookmark(d, Catizer.OK));
      assertTrue(answer("Bookmark categorization", JOptionPane.YES_OPTION).contains(" Arts?"));
      if (d == ballet) {
        // Yes splits Arts by the next segment of the category URLs into Dance and Music, and both
        // Jazz bookmarks go to Music.
        answer("Folder splitting", JOptionPane.YES_OPTION);
      }
      adding.join();
    }
    Folder arts = (Folder) man.treeModel.getChild(man.treeModel.getRoot(), 0);
    assertEquals(0, arts.getNDocs());
    assertEquals("Dance", ((Folder) arts.getChildAt(0)).getLabel());
    Folder music = (Folder) arts.getChildAt(1);
    assertEquals(Arrays.asList(jazz, bebop), new ArrayList(music.getDocs()));
    // getChildDocs includes the subfolders, so all three bookmarks still count under Arts,
    // although Arts holds none itself.
    assertEquals(3, arts.getChildDocs().size());
  }

  /** Imports the file or folder, waits for its categorization and returns the repository saved. */
  private Repository importAndWait(File bookmarks) throws Exception {
    // importBookmarks returns while categorization goes on; importDlg becomes null once it ends,
    // and the test's timeout bounds the wait.
    man.importBookmarks(bookmarks);
    while (man.importDlg != null) {
      Thread.sleep(100);
    }
    return new Repository(man.pref.getAppDir());
  }

  @Test(timeout = 60000)
  public void importedBookmarksAreCategorizedAndTheRepositorySaved() throws Exception {
    start("KEY=key");
    File dir = new File(man.pref.getAppDir());
    // The three links give two saved documents.
    Repository saved = importAndWait(write(new File(dir, "bookmarks.html"),
        "<DT><A HREF=\"http://home.netscape.com/bookmark/\">Netscape</A>\n"
        + "<DT><A HREF=\"http://www.jazz-notes.example/\" ADD_DATE=\"1\">Jazz</A>\n"
        + "<DT><A HREF=\"http://www.trail-journal.example/\" ADD_DATE=\"1\">Trail</A>\n"));
    assertEquals(DIR + "Arts/Music/Styles/Jazz",
        saved.getDoc(new URL("http://www.jazz-notes.example/")).getCategory().getURL().toString());
    assertEquals(2, saved.getDocs().size());

    // URLs are taken from anywhere in a text file's line; both links add documents, 2 + 2 = 4, and
    // one bookmark lands in the others folder.
    saved = importAndWait(write(new File(dir, "urls.txt"),
        "http://www.bluenote-cellar.example/\nsee http://www.nowhere.example/ too\n"));
    assertEquals(4, saved.getDocs().size());
    assertEquals(1, man.treeModel.othersFolder.getNDocs());

    File favorites = new File(dir, "Favorites");
    new File(favorites, "Links").mkdirs();
    write(new File(favorites, "Pastry.url"), "[InternetShortcut]\nURL=http://www.pastry-corner.example/\n");
    write(new File(favorites, "Links/Gear.url"), "[InternetShortcut]\nURL=http://www.backpack-gear.example/\n");
    write(new File(favorites, "Links/Windows.url"), "URL=http://www.microsoft.com/isapi/redir.dll?x\n");
    write(new File(favorites, "notes.txt"), "http://www.ceske-pecivo.example/\n");
    // The Favorites folder is read together with its Links subfolder; of its four files, two add
    // documents, 4 + 2 = 6, and Gear from Links is one of them.
    saved = importAndWait(favorites);
    assertEquals(6, saved.getDocs().size());
    assertTrue(saved.getDoc(new URL("http://www.backpack-gear.example/")) != null);
  }

  @Test(timeout = 30000)
  public void aFileWithoutBookmarksIsReported() throws Exception {
    start("KEY=key");
    File empty = write(new File(man.pref.getAppDir(), "empty.txt"), "no links here\n");
    Thread importing = inThread(() -> man.importBookmarks(empty));
    assertTrue(answer("No bookmarks.", JOptionPane.OK_OPTION).contains("no bookmarks"));
    importing.join();
    assertEquals(null, man.importDlg);
  }

  @Test(timeout = 60000)
  public void bookmarksAddedToTheMonitoredFileOrFolderAreCategorized() throws Exception {
    File apps = Files.createDirectories(Paths.get("target/apps")).toFile();
    // This bookmark file lies outside the app directory and is named below as BOOKMARKPATH, the
    // file the manager watches.
    File book = write(File.createTempFile("book", ".html", apps),
        "<DT><A HREF=\"http://www.jazz-notes.example/\">Jazz</A>\n");
    start("KEY=key", "BOOKMARKPATH=" + book);
    // Appending a URL while the manager runs brings up a categorization question about that URL;
    // no declines it.
    Files.write(book.toPath(), "http://www.trail-journal.example/\n".getBytes(), APPEND);
    assertTrue(answer("Bookmark categorization", JOptionPane.NO_OPTION).contains("trail-journal"));
    // The first manager is closed before the second starts; man then holds the second, so that
    // @After closes it.
    tearDown();

    File favorites = Files.createTempDirectory(apps.toPath(), "Favorites").toFile();
    write(new File(favorites, "Bebop.url"), "URL=http://www.bebop-archive.example/\n");
    // This time a folder of .url files is watched, and with TIMESTAMP=1 start first asks about new
    // bookmarks.
    AppDir.create("KEY=key", "BOOKMARKPATH=" + favorites, "TIMESTAMP=1");
    man = new BookMan();
    Thread starting = inThread(man::start);
    answer("New bookmarks", JOptionPane.YES_OPTION);
    starting.join();
    assertTrue(answer("Bookmark categorization", JOptionPane.NO_OPTION).contains("bebop-archive"));
  }

  @Test(timeout = 30000)
  public void bookmarksNewSinceTheLastRunGoIntoTheFoldersOfTheLastOpenedFile() throws Exception {
    File apps = Files.createDirectories(Paths.get("target/apps")).toFile();
    File xbel = new File(Files.createTempDirectory(apps.toPath(), "last").toFile(), "last.xml");
    // mkfifo makes a named pipe, so this test runs only where that command exists.
    new ProcessBuilder("mkfifo", xbel.getPath()).start().waitFor();
    // A pipe: the last file's text comes a second after the program opens it, later than a
    // suggestion made meanwhile.
    inThread(() -> {
      // Opening a pipe for writing blocks until a reader opens it, so the one-second wait starts
      // only once the manager opens the file.
      try (FileWriter w = new FileWriter(xbel)) {
        Thread.sleep(1000);
        w.write("<xbel>\n<folder>\n<title>Arts</title>\n</folder>\n</xbel>\n");
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    File favorites = Files.createTempDirectory(apps.toPath(), "Favorites").toFile();
    write(new File(favorites, "Jazz.url"), "URL=http://www.jazz-notes.example/\n");
    // The repository is saved before start, so the manager starts with the page already under the
    // Jazz category.
    Repository repos = new Repository(AppDir.create("KEY=key", "BOOKMARKPATH=" + favorites,
        "TIMESTAMP=1", "LASTOPENED=" + xbel));
    Document d = doc("http://www.jazz-notes.example/", "Arts/Music/Styles/Jazz");
    repos.addCat(d.getCategory());
    repos.addDoc(d);
    repos.save();
    man = new BookMan();
    Thread starting = inThread(man::start);
    answer("New bookmarks", JOptionPane.YES_OPTION);
    answer("Bookmark categorization", JOptionPane.YES_OPTION);
    starting.join();
    // Polls for up to five seconds for the tree to become modified once the pipe's text arrives.
    for (int i = 0; i < 50 && !man.treeModel.isModified(); i++) {
      Thread.sleep(100);
    }
    Folder root = (Folder) man.treeModel.getRoot();
    // There is only one top folder: the bookmark went into the Arts folder read from the file
    // rather than into a new folder.
    assertEquals(1, root.getChildCount());
    assertTrue(((Folder) root.getChildAt(0)).containsDoc(man.repos.getDoc(d.getURL())));
  }

  @Test(timeout = 30000)
  public void exitWritesPreferencesAndRepositoryForTheNextStart() throws Exception {
    start("KEY=key");
    File xbel = new File(man.pref.getAppDir(), "bookmarks.xml");
    man.xbelFileName = xbel.getPath();
    Document d = doc("http://www.jazz-notes.example/", "Arts/Music/Styles/Jazz");
    man.repos.addCat(d.getCategory());
    man.repos.addDoc(d);
    man.treeModel.addDoc(top("Arts"), d);

    // Turns System.exit into a SecurityException, so that closeApp's exit does not end the test
    // JVM; every other permission is granted.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm) {
      }

      @Override
      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      Thread closing = inThread(() -> {
        try {
          // closeApp blocks on the modified bookmarks question; yes saves before the exit.
          man.closeApp();
        } catch (SecurityException exited) {
          return;
        }
        fail("no exit");
      });
      answer("Modified bookmarks", JOptionPane.YES_OPTION);
      closing.join();
    } finally {
      System.setSecurityManager(null);
    }
    assertFalse(man.isShowing());

    // No new app directory is made: this manager starts from the caterpref and the repository the
    // first one wrote at exit.
    man = new BookMan();
    man.start();
    // The saved file is remembered and opened again, and its bookmark still carries its category.
    assertEquals(xbel.getPath(), man.xbelFileName);
    Folder arts = (Folder) man.treeModel.getChild(man.treeModel.getRoot(), 0);
    Document d2 = (Document) arts.getDocs().iterator().next();
    assertEquals(DIR + "Arts/Music/Styles/Jazz", d2.getCategory().getURL().toString());
  }
}
