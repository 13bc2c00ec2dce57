/*
 * Checks that what Repository.save writes to the app directory comes back through a second
 * Repository built on the same directory: categories with their URL lists, labels and megadocument
 * vectors, and documents with their titles and categories. The second test makes one save fail and
 * checks that the next save still writes the data.
 */
package catr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import manager.AppDir;

import org.junit.Test;

public class RepositoryTest {

  @Test
  public void savedRepositoryIsReadBackAtTheNextStart() throws Exception {
    String dir = AppDir.create("key");
    Repository repos = new Repository(dir);
    URL catURL = new URL("http://directory.google.com/Top/Arts/Music/Styles/Jazz");
    URL site = new URL("http://www.bluenote-cellar.example/");
    Category cat = new Category(catURL, new ArrayList(Arrays.asList(site)));
    TFVector tf = new TFVector();
    tf.addTerm("jazz");
    tf.addTerm("jazz");
    tf.addTerm("swing");
    // The document below shares this vector, so both hold jazz 2 and swing 1, a total of 3.
    cat.assignMegadoc(new Megadocument(cat, tf, new ArrayList()));
    repos.addCat(cat);
    Document doc = new Document(new URL("http://www.jazz-notes.example/"), "Jazz Notes", tf, (byte) 1);
    doc.assignCategory(cat);
    repos.addDoc(doc);
    repos.addDoc(new Document(new URL("http://www.nowhere.example/")));
    repos.save();
    repos.finish();

    Repository back = new Repository(dir);
    Category cat2 = back.getCat(catURL);
    assertEquals(Arrays.asList(site), cat2.getGooURLs());
    // The path /Top/Arts/Music/Styles/Jazz gives the label, with each segment followed by " > ".
    assertEquals("Top > Arts > Music > Styles > Jazz > ", cat2.getLabel());
    TFVector tf2 = cat2.getMegadoc().getVector();
    assertEquals(2, tf2.getFreq("jazz"));
    assertEquals(1, tf2.getFreq("swing"));
    assertEquals(3, tf2.getN());
    assertEquals(Arrays.asList(cat2.getMegadoc()), new ArrayList(back.getMegadocs()));
    Document doc2 = back.getDoc(doc.getURL());
    assertEquals("Jazz Notes", doc2.getTitle());
    assertEquals(cat2, doc2.getCategory());
    // A document saved without a category reads back without one.
    assertNull(back.getDoc(new URL("http://www.nowhere.example/")).getCategory());
  }

  @Test
  public void aFailedSaveIsWrittenByTheNextSave() throws Exception {
    String dir = AppDir.create("key");
    Repository repos = new Repository(dir);
    repos.addDoc(new Document(new URL("http://www.nowhere.example/")));
    File file = new File(dir, "repository");
    // A directory standing where the repository file belongs makes the first save fail.
    file.mkdir();
    repos.save();
    file.delete();
    // With the directory gone, this save must still write the document that was added before the
    // failed save.
    repos.save();
    assertNotNull(new Repository(dir).getDoc(new URL("http://www.nowhere.example/")));
  }
}
