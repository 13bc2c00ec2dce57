package catr;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import manager.BookMan;

/* 
 * Class Catizer categorizes the bookmarks
 */

public class Catizer extends Thread {

	private static boolean DEBUG = false;
	private BookMan bookman;
	private Repository repos;
	private DocIndexer docInd; 
	private GooDirSearch dirSearch;
	private GooAPISearch webSearch;
	private MegadocIndexer megaInd;
	private LazyClsfier clsfier;
	private BlockedQueue queue;
	private int status; 
	public final static int OK = 0;
    public final static int BUSY = 1;
    public final static int NO_DOC = 2;
    public final static int NO_CAT = 3;
    public final static int NO_SIM = 4;
    public final static int NO_TERMS = 5;
    public final static int NON_ENGLISH = 6;
    public final static int ALREADY_CATEGORIZED = 7;
	/**
	 * The minimum total term count (getNterms) an indexed page needs before classification is
	 * tried.
	 */
	static int NTERMS_TRESHOLD = 20;
	private boolean stop;

	public Catizer(Repository r) {
		docInd = new DocIndexer();
		dirSearch = new GooDirSearch();
		webSearch = new GooAPISearch();
		megaInd = new MegadocIndexer();
		clsfier = new LazyClsfier();
		queue = new BlockedQueue(this);
		repos = r;
		status = OK;
		stop = false;
	}
	
	/**
	 * run() calls bookman, which only this constructor sets. The key is copied into the search
	 * object only here.
	 */
	public Catizer(Repository r, BookMan man) {
		this(r); 
		bookman = man;
		webSearch.setKey(bookman.getGooAPIKey());
	}
	
	public void setGooAPIKey(String key) {
		webSearch.setKey(key);
	}
	public void add(URL url) {
		queue.add(url);
	}
	
	public void clear() {
		queue.clear();
	}

	/*
	 * main entry point for a connection thread
	 */
	public void run()
	{
		Document doc;
		URL url;

		// stop is checked only between requests. A thread waiting in remove() stays blocked until
		// another URL is added, and a result that finishes after finish() is dropped.
		while (!stop) {
			// waiting for the inQueue to output a bookmark URL
			url = (URL) queue.remove();
		    bookman.announceBookmark(url.toString());
			if (DEBUG) System.out.println("Catizer: removed a request");
			doc = categorize(url);
			if (stop)
				// categorization was stopped
				break;
			if (DEBUG) System.out.println("Catizer: categorization finished");
			// putting categorized bookmark to the bookman
			bookman.addBookmark(doc, status);
			if (DEBUG) System.out.println("Catizer: bookmark passed to bookman");
		}
	}

	/*
	 * Sets "stop" flag for thread finishing
	 */
	
	public void finish() {
		stop = true;
	}

	/*
	 * Runs web search queries and document indexing algorithms for selected
	 * URL and returnes Document object
	 */
	public Document categorize(URL url) {
		// status stays set for getStatus and run. BUSY lasts until one of the branches below
		// replaces it.
		status = BUSY;
		Document doc = repos.getDoc(url);
		if (doc != null) {
			status = ALREADY_CATEGORIZED;
			return doc;
		}
		Collection simURLs;
		if (DEBUG) System.out.println("Searching for categories");
		// getBookCat reads state left by this call, so the two calls must stay together and in
		// this order.
		simURLs = webSearch.getCatURLs(url);
		Category bookCat = webSearch.getBookCat();
		if (bookCat != null)
		// related URL search returned actual Category
		// of categorized document
		{
			if (DEBUG) System.out.println("Document indexing");
			// With a known directory category, a smaller term budget without JavaScript is used. A
			// page that fails to parse still gets a bare Document.
			doc = docInd.indexDoc(url, DocIndexer.MIN_NTERMS, false);
			if (doc == null)
				doc = new Document(url);
			doc.assignCategory(bookCat);
			repos.addCat(bookCat);
			status = OK;
			return doc;
		}
		if (DEBUG) System.out.println("Document indexing");
		doc = docInd.indexDoc(url);
		// A bare Document is returned rather than null, so callers always receive a document.
		if (doc == null) {
			status = NO_DOC;
			return new Document(url);
		}
		if (doc.getNterms() < NTERMS_TRESHOLD)
		// no enough terms has been extracted to
		// categorize this document
		{
			status = NO_TERMS;
			return doc;
		}
		if (doc.getLanguage() != Document.LANG_ENGLISH) {
			status = NON_ENGLISH;
			return doc;
		}
		Collection trainDocs;
		// With no related categories, the first 30 megadocuments in the repository's iteration
		// order serve as the training set.
		if (simURLs.isEmpty()) {
			trainDocs = repos.getMegadocs();
			if (trainDocs.size() > 30) {
				Collection tmp = new ArrayList(30);
				Iterator i = trainDocs.iterator();
				for (int a = 0; a < 30; a++)
					tmp.add(i.next());
				trainDocs = tmp;
			}
		} else
			trainDocs = getTrainDocs(simURLs);
		if (DEBUG) System.out.println("Classifing");

		Document sim = clsfier.classify(doc, trainDocs);
		if (sim == null)
			// no document similar to that document has been found
			status = NO_SIM;
		else {
			doc.assignCategory(sim.getCategory());
			status = OK;
		}
		return doc;
	}

	/*
	 * @return status of operation
	 *
	 */
	public int getStatus() {
		return status;
	}

	/*
	 * This method creates Megadocuments of categoies which documents
	 * are similar to tested. The actual similarity search is then processed
	 * on Megadocuments, not on original ones
	 */
	private Collection getTrainDocs(Collection cats) {
		Iterator i = cats.iterator();
		Collection trainDocs = new ArrayList();
		Category c;
		Megadocument md;

		while (i.hasNext()) {
			URL url = (URL) i.next();
			c = repos.getCat(url);
 			if (c == null) {
				if (DEBUG) System.out.println("Category's document searching");

				List gooURLs = dirSearch.getURLs(url);
				c = new Category(url, gooURLs);
				repos.addCat(c);
			} else if (c.getGooURLs().isEmpty())
				// a category stored from a listed page alone has no pages yet
				c.addGooURLs(dirSearch.getURLs(url));
			md = c.getMegadoc();
			if (md == null) {
				if (DEBUG) System.out.println("Megadocument indexing");

				md = megaInd.indexMegadoc(c, 1000, 200, false);
				if (md != null) {
					c.assignMegadoc(md);
					repos.getMegadocs().add(md);
					trainDocs.add(md);
				}
			} else
				trainDocs.add(md);
		}
		return trainDocs;
	}

	/*
	 * This class stores incoming bookmarks requests in a waiting queue, so
	 * when last categorization was compeleted, first of them is removed from
	 * the queue for analysis
	 */
	static class BlockedQueue extends LinkedList {

		private final Catizer owner;

		BlockedQueue(Catizer c) {
			super();
			owner = c;
		}

		/**
		 * An interrupt is printed and waiting resumes, so interrupting cannot end the wait.
		 */
		public synchronized Object remove() {
			while (isEmpty())
				try {
					wait();
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			return super.removeFirst();
		}

		/**
		 * notify wakes one waiter, which is enough for the single consumer in run().
		 */
		public synchronized boolean add(Object o) {
			super.addLast(o);
			notify();
			return true;
		}
	}

	public static void main(String[] args) throws Exception {
		return;
	}
}
