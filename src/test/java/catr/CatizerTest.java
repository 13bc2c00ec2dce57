package catr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;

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
    assertTrue(md.getVector().getFreq("saxophon") > 0);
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
    assertEquals("Unknown", doc.getTitle());
  }

  @Test
  public void repositoryDocumentIsAlreadyCategorized() throws Exception {
    Document doc = new Document(new URL("http://www.bebop-archive.example/"));
    repos.addDoc(doc);
    assertEquals(doc, catizer.categorize(doc.getURL()));
    assertEquals(Catizer.ALREADY_CATEGORIZED, catizer.getStatus());
  }
}
