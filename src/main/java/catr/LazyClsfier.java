package catr;

import java.util.Collection;
import java.util.Iterator;

/**
 * 
 * LazyClsfier class
 * 
 * Implements classifier that uses the nearest neighbour algorithm. Document is assigned
 * to the category only if the similarity is greater then 0.1
 * 
 */
public class LazyClsfier {
  private static boolean DEBUG = false;

  private static double SIM_TRESHOLD = 0.1;

  private Corpus corpus;

  /**
   * Rows are terms, columns are documents with the test document last; a document's getID() must
   * equal its column index.
   */
  protected double tfidf[][] = null;

  private double norm[] = null;

  private double sim[] = null;

  public LazyClsfier() {
    corpus = new Corpus();
    tfidf = null;
    norm = null;
  }

  /**
   * Classifies given document to the most similar category in collection
   * 
   * @param testDoc
   * @param documents
   * @return
   */
  public Document classify(Document testDoc, Collection documents) {
    if (testDoc == null || documents == null || documents.isEmpty()) {
      return null;
    }
    corpus.createDict(documents);
    corpus.setTestDoc(testDoc);

    tfidf = corpus.getTFIDF();
    norm = corpus.getNorms();

    int maxID = calculateSim();

    if (DEBUG) {
      Iterator iter = documents.iterator();
      while (iter.hasNext()) {
        Document d = (Document) iter.next();
        System.out.println(d.getTitle() + sim[d.getID()]);
      }
    }

    // E.g. a dot product of 0.3 with norms 1.0 and 2.0 gives 0.15, which passes the 0.1 threshold.
    if (sim[maxID] > SIM_TRESHOLD) {
      return getDoc(maxID, documents);
    }
    return null;
  }

  /**
   * Calculates the cosine similarity between the test document and each document,
   * the test document being the last column of the TFIDF matrix
   * 
   * @return index of the most similar document
   */
  private int calculateSim() {
    int dim = tfidf.length;
    int ndocs = tfidf[0].length - 1;

    // nejvetsi podobnost pozice v sim[]
    int maxID = 0;
    sim = new double[ndocs];
    for (int i = 0; i < ndocs; i++) {
      sim[i] = 0;
      for (int j = 0; j < dim; j++) {
        sim[i] += (tfidf[j][i] * tfidf[j][tfidf[0].length - 1]);
      }
      // Length normalization
      sim[i] /= (norm[i] * norm[tfidf[0].length - 1]);
      // A zero norm yields NaN, counted as no similarity.
      if (Double.isNaN(sim[i]))
        sim[i] = 0;
      // the highest similarity index into sim[]
      if (sim[i] > sim[maxID])
        maxID = i;
    }
    // Strict comparison keeps the lowest index on ties; when every value is 0, index 0 comes back
    // and classify's threshold rejects it.
    return maxID;
  }

  /**
   * Returns the document object that corresponds to the given id
   * 
   * @param id
   * @param documents
   * @return
   */
  private Document getDoc(int id, Collection documents) {
    Document retDoc = null;

    for (Iterator iter = documents.iterator(); iter.hasNext();) {
      Document d = (Document) iter.next();
      if (d.getID() == id) {
        retDoc = d;
        break;
      }
    }
    return retDoc;
  }

  public Corpus getCorpus() {
    return corpus;
  }
}
