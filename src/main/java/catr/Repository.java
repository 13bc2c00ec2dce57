package catr;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * Repository class
 * 
 * Represents a persistent repository of categories and documents. The repository is load
 * from the file at its start and saved to the file on request. Loads and saves are
 * logged into the "log" file next to the repository file.
 * 
 */
public class Repository {
  private final static boolean DEBUG = false;

  private HashMap cats;

  private HashMap docs;

  private Collection megadocs;

  private Date timeStamp;

  private String filePath;

  private boolean reposModified;

  private PrintWriter log;

  /**
   * fPath is a plain prefix: "data/" gives the files "data/repository" and "data/log". The log is
   * opened for appending; if that fails, logging is skipped.
   */
  public Repository(String fPath) {
    try {
      log = new PrintWriter(new FileWriter(fPath + "log", true));
    } catch (IOException e) {
      log = null;
      e.printStackTrace();
    }
    timeStamp = new Date();

    megadocs = new ArrayList();
    filePath = fPath;
    cats = null;
    docs = null;

    // A failed load can leave cats, and some megadocs, from the part read before the error; only
    // maps still null are replaced.
    if (!load()) {
      if (cats == null)
        cats = new HashMap(20);
      if (docs == null)
        docs = new HashMap(100);
    }
  }

  /**
   * 
   * @return Collection with all documents
   */
  public synchronized Collection getDocs() {
    return docs.values();
  }

  /**
   * Returns the document for given URL
   * 
   * @param url
   * @return
   */
  public synchronized Document getDoc(URL url) {
    // Documents and categories are keyed by their URL string.
    return (Document) docs.get(url.toString());
  }

  /**
   * Adds document to the repository
   * 
   * @param doc
   * @return
   */
  public synchronized boolean addDoc(Document doc) {
    URL url = doc.getURL();
    // there may already be a document with the same URL
    if (docs.containsKey(url.toString()))
      return false;
    docs.put(url.toString(), doc);
    reposModified = true;
    return true;
  }

  /**
   * If we know that the document has been deleted
   * 
   * @param url
   */
  public synchronized void removeDoc(URL url) {
    docs.remove(url.toString());
    reposModified = true;
  }

  /**
   * Adds category to the repository and megadoc into megadoc list
   * 
   * @param cat
   * @return
   */
  public synchronized boolean addCat(Category cat) {
    String key = cat.getURL().toString();
    // An existing category is kept and its megadoc is not added a second time.
    if (cats.containsKey(key))
      return false;

    Megadocument megadoc = cat.getMegadoc();
    if (megadoc != null) {
      megadocs.add(megadoc);
    }
    cats.put(key, cat);
    reposModified = true;
    return true;
  }

  /**
   * Returns the category for given URL
   * 
   * @param url
   * @return the category
   */
  public synchronized Category getCat(URL url) {
    return (Category) cats.get(url.toString());
  }

  public synchronized Collection getMegadocs() {
    return megadocs;
  }

  /**
   * Saves the repository content into file
   */
  public synchronized void save() {
    // Layout: category count, each category, document count, then each document followed by its
    // category URL, or an empty line if it has none. load reads the same order.
    if (reposModified) {
      try {
        PrintWriter out = new PrintWriter(new FileWriter(filePath + "repository"));
        Collection auxCol = cats.values();
        Iterator it = auxCol.iterator();

        out.println(auxCol.size());
        while (it.hasNext()) {
          ((Category) it.next()).save(out);
        }

        auxCol = docs.values();
        out.println(auxCol.size());
        Category auxCat;
        for (it = auxCol.iterator();it.hasNext();) {
          Document d = (Document) it.next();
          d.save(out);
          auxCat = d.getCategory();
          if (auxCat == null)
            out.println();
          else
            out.println(auxCat.getURL().toString());
        }

        out.flush();
        out.close();
        if (out.checkError())
          throw new IOException("Writing of " + filePath + "repository failed");
      } catch (IOException e) {
        // The repository stays modified, so a later save writes it again.
        recordLog(e);
        e.printStackTrace();
        return;
      }
      reposModified = false;
      recordLog(" Save ");
    }
  }

  /**
   * Loads the repository from persistent storage file
   * 
   * @return
   */
  protected synchronized boolean load() {
    reposModified = false;
    Document d;
    String line;
    try (BufferedReader br = new BufferedReader(new FileReader(filePath + "repository"))) {

      line = br.readLine();
      int nitems = Integer.parseInt(line);
      cats = new HashMap(nitems);

      Category cat;
      for (int i = 0; i < nitems; i++) {
        cat = new Category(br);

        Megadocument megadoc = cat.getMegadoc();
        if (megadoc != null) {
          megadocs.add(megadoc);
        }
        cats.put(cat.getURL().toString(), cat);
      }

      line = br.readLine();
      nitems = Integer.parseInt(line);
      docs = new HashMap(nitems);

      for (int i = 0; i < nitems; i++) {
        d = new Document(br);

        // read category URL
        line = br.readLine();
        // An empty line means no category; a URL not among the loaded categories passes null to
        // assignCategory.
        if (line.length() > 0) {
          d.assignCategory((Category) cats.get(line));
        }
        docs.put(d.getURL().toString(), d);
      }
    } catch (Exception e) {
      // Any failure, such as a missing file or a bad count, is logged and reported as false.
      recordLog(e);
      return false;
    }
    recordLog(" Load ");
    return true;
  }

  /**
   * Writes the time, the message and the category and document counts, e.g. " Save 12 340" after
   * the time. Needs cats and docs set, unlike recordLog(Exception), which load may call before
   * they exist.
   */
  void recordLog(String msg) {
    if (log == null)
      return;
    timeStamp.setTime(System.currentTimeMillis());
    log.println(timeStamp + msg + cats.size() + " " + docs.size());
  }

  void recordLog(Exception e) {
    if (log == null)
      return;
    timeStamp.setTime(System.currentTimeMillis());
    log.println(timeStamp + e.getMessage());
    log.println();
  }

  public void finish() {
    if (log == null)
      return;
    log.flush();
    log.close();
  }
}
