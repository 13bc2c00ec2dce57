/*
 * Finds related pages for a bookmark by asking GooDirSearch about its category's URL, and returns
 * null when there is no document or it has no category.
 */
package manager;

import catr.Category;
import catr.Document;
import catr.GooDirSearch;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Recommender {

  private GooDirSearch gds = new GooDirSearch();

  List getRelated(Document doc) {

    if (doc == null) {
      return null;
    }

    Category cat = doc.getCategory();

    if (cat != null) {
      // Asks for up to 10 URLs; getTitles, called right after, is read by the same index, so URL i
      // pairs with title i.
      List urls = gds.getURLs(cat.getURL(), 10, true);
      List titles = gds.getTitles();

      // The document itself comes first, followed by related pages other than itself
      ArrayList al = new ArrayList(urls.size()+1);
      al.add(doc);
      for (int i = 0; i < urls.size(); i++) {
        URL u = (URL)urls.get(i);
        if (!u.equals(doc.getURL())) {
          al.add(new Document(u, (String)titles.get(i),
                              null));
        }
      }
      return al;
    } else {
      return null;
    }
  }
}
