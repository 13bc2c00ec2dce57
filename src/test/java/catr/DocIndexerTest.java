package catr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import manager.AppDir;

import org.junit.Test;

/** Indexing of a page: the stop words beside caterbook.jar, and what the parser reads of a page. */
public class DocIndexerTest {

  @Test
  public void stopWordsAreReadBesideTheJarAmongOtherClassPathEntries() throws Exception {
    String dir = AppDir.create("key");
    System.setProperty("java.class.path", "lib/x.jar" + File.pathSeparator + dir + "caterbook.jar");
    Document doc = new DocIndexer().indexDoc(new URL("http://www.jazz-notes.example/"));
    assertEquals(Document.LANG_ENGLISH, doc.getLanguage());
  }

  @Test
  public void bodyTextAndLinksAreReadWhereverTheyStand() throws Exception {
    AppDir.withTestWeb(() -> {
      HTMLparser parser = new HTMLparser();
      assertTrue(parser.parse(new URL("http://www.parser-test.example:8080/")));
      // text before the first tag, a link right after a comment, the page's port; no https link
      assertTrue(parser.getText().startsWith("Leading words first"));
      List<String> links = new ArrayList<>();
      for (Object link : parser.getLinks()) {
        links.add(link.toString());
      }
      assertEquals(List.of("http://www.parser-test.example:8080/lead.html",
          "http://www.parser-test.example:8080/after-comment.html"), links);
    });
  }
}
