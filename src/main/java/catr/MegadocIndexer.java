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
   * @param keyWeight TF weight for title and meta terms
   * @param extractLinks
   * @return new megadocument object
   */
  public Megadocument indexMegadoc(Category cat, int maxTerms, int keyWeight,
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

      int weight = nterms + keyWeight;

      if (parser.parse(url2parse, extractLinks)) {
        // Only pages that parsed successfully are recorded.
        engagedURLs.add(url2parse);

        if (DEBUG) {
          System.out.println("Adding to megadoc: " + url2parse.toString());
        }
        // Title, keywords and description count at twice the weight of body text.
        extractTerms(parser.getTitle(), weight, DocIndexer.WEIGHT * 2);
        extractTerms(parser.getKeywords(), weight, DocIndexer.WEIGHT * 2);
        extractTerms(parser.getDescription(), weight, DocIndexer.WEIGHT * 2);
        extractTerms(parser.getText(), weight, DocIndexer.WEIGHT);

        Collection vec = null;
        if (parser.withFrames()) {
          vec = processFrames(parser.getLinks(), extractLinks, weight);
        } else {
          vec = parser.getLinks();
        }
        if (!vec.isEmpty())
          processLinked(vec, weight);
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
