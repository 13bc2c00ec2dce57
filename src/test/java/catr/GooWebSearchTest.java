package catr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import manager.AppDir;

import org.junit.Test;

public class GooWebSearchTest {

  private static List<String> urls(Collection cats) {
    List<String> urls = new ArrayList<>();
    for (Iterator i = cats.iterator(); i.hasNext(); ) {
      urls.add(((Category) i.next()).getURL().toString());
    }
    return urls;
  }

  /**
   * The results page has its first result on its first line, and a directory link whose '>' is on
   * the next line; a failed search would show the connection warning, so the test times out.
   */
  @Test(timeout = 30000)
  public void categoriesAreReadFromTheResultsPage() throws Exception {
    AppDir.withTestWeb(() -> {
      String dir = "http://directory.google.com/Top/Arts/Music/Styles/";
      GooWebSearch search = new GooWebSearch();
      // not among the results: their categories but regional ones, each once
      assertEquals(List.of(dir + "Jazz/", dir + "Blues/"),
          urls(search.getCats(new URL("http://www.jazz-notes.example/"))));
      assertNull(search.getBookCat());
      // the first result: its own category alone
      assertEquals(List.of(dir + "Jazz/"),
          urls(search.getCats(new URL("http://www.bluenote-cellar.example/"))));
      assertEquals(dir + "Jazz/", search.getBookCat().getURL().toString());
    });
  }
}
