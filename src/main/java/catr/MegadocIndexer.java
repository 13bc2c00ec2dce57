package catr;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * MegadocIndexer class
 * 
 * The class makes megadocument TF vector
 * 
 */
public class MegadocIndexer extends DocIndexer {
  private static boolean DEBUG = false;

  /**
   * Downloads documents in category and makes the megadocument TF vector
   * 
   * @param cat the category
   * @param maxTerms the maximum number of terms collected from downloaded Web pages
   * @param pageTerms the maximum number of terms taken from each downloaded page and its links
   * @param extractLinks
   * @return new megadocument object
   */
  public Megadocument indexMegadoc(Category cat, int maxTerms, int pageTerms,
      boolean extractLinks) {
    List gooURLs = cat.getGooURLs();

    tfvec = new TFVector();

    // Shared with the megadocument, so pages added below show up in it.
    Collection engagedURLs = new ArrayList();
    Megadocument megadoc = new Megadocument(cat, tfvec, engagedURLs);

    nterms = 0;
    // Language statistics start fresh for each category.
    stopWordChecker.resetLangCheck();

    URL url2parse;
    Iterator iter = gooURLs.iterator();
    // maxTerms is checked only between pages, so the last page can push nterms past it.
    while (iter.hasNext() && nterms < maxTerms) {
      url2parse = (URL) iter.next();

      int pageLimit = nterms + pageTerms;

      if (parser.parse(url2parse, extractLinks)) {
        // Only pages that parsed successfully are recorded.
        engagedURLs.add(url2parse);

        if (DEBUG) {
          System.out.println("Adding to megadoc: " + url2parse.toString());
        }
        // Title, keywords and description count at twice the weight of body text.
        extractTerms(parser.getTitle(), pageLimit, DocIndexer.WEIGHT * 2);
        extractTerms(parser.getKeywords(), pageLimit, DocIndexer.WEIGHT * 2);
        extractTerms(parser.getDescription(), pageLimit, DocIndexer.WEIGHT * 2);
        extractTerms(parser.getText(), pageLimit, DocIndexer.WEIGHT);

        Collection links = null;
        if (parser.withFrames()) {
          links = processFrames(parser.getLinks(), extractLinks, pageLimit);
        } else {
          links = parser.getLinks();
        }
        if (!links.isEmpty())
          processLinked(links, pageLimit);
      }
    } // while

    // reduce the vector dimension
    tfvec.deleteLowFreq(DocIndexer.WEIGHT);

    if (DEBUG) {
      System.out.println("Number of unique terms: " + tfvec.getDim());
    }

    // If no term survives deleteLowFreq, no megadocument is returned at all.
    if (tfvec.getDim() == 0) {
      return null; // no terms were collected
    }

    return megadoc;
  }
}
