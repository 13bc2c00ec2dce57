/*
 * Runs Catizer.categorize on pages reached through the HTTP proxy that AppDir.create starts, and
 * checks the status each call leaves in getStatus along with the returned Document's category or
 * title. Most tests share one Catizer and its repository, built once before all of them; the third
 * test builds its own so that it sees only the categories its own calls store.
 */
package catr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import manager.AppDir;

import org.junit.BeforeClass;
import org.junit.Test;

/** Categorization of the sample web's pages through the search and web stand-ins. */
public class CatizerTest {

  private static final String DIR = "http://directory.google.com/Top/";
  private static Repository repos;
  private static Catizer catizer;

  @BeforeClass
  public static void setUp() throws Exception {
    // With a preference given, AppDir.create writes a caterpref naming a key, copies the data
    // files into a new app directory and points the proxy at the served pages.
    repos = new Repository(AppDir.create("key"));
    catizer = new Catizer(repos);
    catizer.setGooAPIKey("key");
  }

  @Test
  public void listedPageGetsItsOwnCategory() throws Exception {
    Document doc = catizer.categorize(new URL("http://www.trail-journal.example/"));
    assertEquals(Catizer.OK, catizer.getStatus());
    assertEquals(DIR + "Recreation/Outdoors/Hiking", doc.getCategory().getURL().toString());
    assertEquals("Trail Journal", doc.getTitle());
  }

  @Test
  public void newPageIsClassifiedThroughTheCategoryMegadocuments() throws Exception {
    Document doc = catizer.categorize(new URL("http://www.jazz-notes.example/"));
    assertEquals(Catizer.OK, catizer.getStatus());
    assertEquals(DIR + "Arts/Music/Styles/Jazz", doc.getCategory().getURL().toString());
    Megadocument md = repos.getCat(new URL(DIR + "Arts/Music/Styles/Jazz")).getMegadoc();
    // A count above zero shows that the Jazz category's megadocument was built and that its vector
    // holds this term.
    assertTrue(md.getVector().getFreq("saxophon") > 0);
  }

  @Test
  public void categoriesOfListedAndClassifiedPagesServeLaterPages() throws Exception {
    // A new repository, so only the categories stored by the calls below can serve the later
    // pages.
    Catizer c = new Catizer(new Repository(AppDir.create("key")));
    c.setGooAPIKey("key");
    c.categorize(new URL("http://www.bluenote-cellar.example/"));
    assertEquals(Catizer.OK, c.getStatus());
    // the listed page's category, stored without pages, still becomes a class
    Document doc = c.categorize(new URL("http://www.jazz-notes.example/"));
    assertEquals(Catizer.OK, c.getStatus());
    assertEquals(DIR + "Arts/Music/Styles/Jazz", doc.getCategory().getURL().toString());
    // no related categories: the megadocuments made above serve in the same session
    File index = File.createTempFile("index", ".tsv", new File("target"));
    // A single index line, with nothing after its tab, is all the search index holds for the call
    // below.
    Files.writeString(index.toPath(), "http://www.weather-today.example/\t\n");
    System.setProperty("google.search.index", index.getPath());
    try {
      doc = c.categorize(new URL("http://www.bebop-archive.example/"));
    } finally {
      // Restored in finally to the index that startWeb sets, which the shared catizer and the
      // later tests read.
      System.setProperty("google.search.index", "stubs/web/index.tsv");
    }
    assertEquals(Catizer.OK, c.getStatus());
    assertEquals(DIR + "Arts/Music/Styles/Jazz", doc.getCategory().getURL().toString());
  }

  @Test
  public void otherLanguagePageIsNonEnglish() throws Exception {
    catizer.categorize(new URL("http://www.ceske-pecivo.example/"));
    assertEquals(Catizer.NON_ENGLISH, catizer.getStatus());
  }

  @Test
  public void unservedPageHasNoDocument() throws Exception {
    Document doc = catizer.categorize(new URL("http://www.nowhere.example/"));
    assertEquals(Catizer.NO_DOC, catizer.getStatus());
    // With no page to fetch, a Document still comes back, titled Unknown, and getStatus tells this
    // case apart.
    assertEquals("Unknown", doc.getTitle());
  }

  @Test
  public void repositoryDocumentIsAlreadyCategorized() throws Exception {
    Document doc = new Document(new URL("http://www.bebop-archive.example/"));
    repos.addDoc(doc);
    // A URL already in the repository yields that stored Document rather than a new one.
    assertEquals(doc, catizer.categorize(doc.getURL()));
    assertEquals(Catizer.ALREADY_CATEGORIZED, catizer.getStatus());
  }
}
