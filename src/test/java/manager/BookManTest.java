package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import catr.Document;
import catr.TFVector;

import java.io.File;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.After;
import org.junit.Test;

/** The main window's jobs, through BookMan as main creates it. */
public class BookManTest {

  private BookMan man;

  @After
  public void tearDown() {
    if (man != null) {
      man.dispose();
    }
  }

  /** Starts the manager on a new app directory; with a key no dialog opens. */
  private BookMan start(String key) throws Exception {
    AppDir.create(key);
    man = new BookMan();
    man.start();
    return man;
  }

  @Test(timeout = 30000)
  public void firstStartShowsTheWindowAndAsksOnlyForPreferences() throws Exception {
    AppDir.create(null);
    man = new BookMan();
    Thread starting = new Thread(man::start);
    starting.start();
    JDialog dlg = AppDir.awaitDialog();
    assertEquals("Preferences", dlg.getTitle());
    dlg.setVisible(false);
    starting.join();
    assertTrue(man.isShowing());
    assertTrue(man.tree.isShowing());
    assertTrue(man.table.isShowing());
    assertEquals("Ready", man.statusLabel.getText());
  }

  @Test(timeout = 30000)
  public void savedBookmarksAreOpenedAgain() throws Exception {
    start("key");
    Folder arts = new Folder("Arts");
    Folder jazz = new Folder("Jazz");
    man.treeModel.addFolder((Folder) man.treeModel.getRoot(), arts);
    man.treeModel.addFolder(arts, jazz);
    man.treeModel.addDoc(jazz, new Document(new URL("http://www.jazz-notes.example/"), "Jazz Notes",
        new TFVector()));
    File folder = new File(man.pref.getAppDir(), "my.books");
    folder.mkdir();

    Thread saving = new Thread(man::fileSaveAsFired);
    saving.start();
    JFileChooser chooser = (JFileChooser) find(AppDir.awaitDialog(), JFileChooser.class);
    chooser.setSelectedFile(new File(folder, "list"));
    chooser.approveSelection();
    saving.join();
    String saved = new File(folder, "list.xml").getPath();
    assertEquals(saved, man.xbelFileName);

    man.fileNewFired();
    assertEquals(0, man.treeModel.getChildCount(man.treeModel.getRoot()));
    man.openXBELfile(saved);
    Folder arts2 = (Folder) man.treeModel.getChild(man.treeModel.getRoot(), 0);
    Folder jazz2 = (Folder) arts2.getChildAt(0);
    assertEquals("Arts:Jazz", jazz2.getLabelPath());
    Document doc = (Document) jazz2.getDocs().iterator().next();
    assertEquals("Jazz Notes", doc.getTitle());
    assertEquals(saved, man.xbelFileName);
    assertTrue(!man.treeModel.isModified());
  }

  static java.awt.Component find(java.awt.Container c, Class type) {
    for (java.awt.Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        return child;
      }
      if (child instanceof java.awt.Container) {
        java.awt.Component found = find((java.awt.Container) child, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
