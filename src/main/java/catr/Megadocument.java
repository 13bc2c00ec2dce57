package catr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Collection;

/**
 * 
 * Megadocument class
 * 
 * Extends the Document class It remembers all Web pages which contributed to the term
 * counts in the TF vector
 * 
 */
public class Megadocument extends Document {
  private Collection engagedURLs;

  public Megadocument(Category cat, TFVector tfvec, Collection engagedURLs) {
    super(cat.getURL(), cat.getLabel(), tfvec);
    // The collection is stored by reference, not copied.
    this.engagedURLs = engagedURLs;
    this.cat = cat;
  }

  /**
   * Constructor
   * 
   * @param br Buffered reader
   * @throws IOException
   * @throws IllegalArgumentException
   */
  public Megadocument(Category cat, BufferedReader br) throws IOException,
      IllegalArgumentException {
    load(br);
    this.cat = cat;
  }

  /**
   * If the given document is the part of the megadocument
   * 
   * @param url
   * @return true if the URL is indexed in megadoc
   */
  public boolean containsWebPage(URL url) {
    if (engagedURLs != null && engagedURLs.contains(url)) {
      return true;
    }
    return false;
  }

  /**
   * Returns all URLs referenced in megadoc
   * 
   * @return Collection
   */
  public Collection getEngagedURLs() {
    return engagedURLs;
  }

  /**
   * Loads the megadocument information
   * 
   * @param br Buffered reader
   * @throws IOException
   * @throws IllegalArgumentException
   */
  public void load(BufferedReader br) throws IOException, IllegalArgumentException {
    super.load(br);
    
    tfvec.load(br);
    // URLs are not saved, so after load containsWebPage is false for every URL.
    engagedURLs = null;
  }

  /**
   * Saves the megadoc into text file
   * 
   * @param out
   */
  public void save(PrintWriter out) throws IOException {
    // Order must match load: the Document fields first, then the TF vector.
    super.save(out);
    tfvec.save(out);
  }
}
