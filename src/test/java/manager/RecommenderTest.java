/*
 * Checks that a document gets no related pages before it has a directory category, and afterwards
 * gets itself first plus one other page with a known URL and title.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import catr.Category;
import catr.Document;

import java.net.URL;
import java.util.List;

import org.junit.Test;

public class RecommenderTest {

  @Test
  public void relatedPagesComeFromTheBookmarksCategoryPage() throws Exception {
    AppDir.startWeb();
    Document doc = new Document(new URL("http://www.bluenote-cellar.example/"));
    // While uncategorized, getRelated yields null, not an empty list.
    assertNull(new Recommender().getRelated(doc));
    doc.assignCategory(new Category(new URL("http://directory.google.com/Top/Arts/Music/Styles/Jazz")));
    List related = new Recommender().getRelated(doc);
    assertEquals(2, related.size());
    assertEquals(doc, related.get(0));
    Document page = (Document) related.get(1);
    assertEquals("http://www.bebop-archive.example/", page.getURL().toString());
    assertEquals("Bebop Archive", page.getTitle());
  }
}
