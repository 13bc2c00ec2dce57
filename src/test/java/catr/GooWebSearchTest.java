package catr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import webstub.WebServer;

public class GooWebSearchTest {

  private static List<String> urls(Collection cats) {
    List<String> urls = new ArrayList<>();
    for (Iterator i = cats.iterator(); i.hasNext(); ) {
      urls.add(((Category) i.next()).getURL().toString());
    }
    return urls;
  }

  @Test
  public void categoriesAreReadFromTheResultsPage() throws Exception {
    ServerSocket web = WebServer.start(new File("src/test/resources/web"), 0);
    String proxyPort = System.getProperty("http.proxyPort");
    System.setProperty("http.proxyHost", "localhost");
    System.setProperty("http.proxyPort", String.valueOf(web.getLocalPort()));
    try {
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
    } finally {
      if (proxyPort != null) {
        System.setProperty("http.proxyPort", proxyPort);
      }
      web.close();
    }
  }
}
