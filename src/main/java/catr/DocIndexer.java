package catr;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import opennlp.tools.stemmer.PorterStemmer;

/**
 * This class indexes a web page. It parses
 * it first, then extract terms, then puts into tfvec (of class TFVector), 
 * Frames and linked pages are processed as well.
 */

public class DocIndexer
{
    private static boolean DEBUG = false ;

    static int DEFAULT_NTERMS = 800; 
    // number of terms to process
    static int MIN_NTERMS = 100;
    protected static int WEIGHT = 2;
    protected HTMLparser parser;
    protected Tokeniser tokeniser;
    protected int nterms;
	protected TFVector tfvec;
    protected PorterStemmer stemmer;
    protected StopWordChecker stopWordChecker;
    
    /**
     * Stop-word files are looked up where the class path entry "caterbook" starts, so
     * "/opt/app/caterbook.jar" gives "/opt/app/engstop.wrd". Otherwise the whole class path plus a
     * separator is used as the prefix.
     */
    public DocIndexer()
    {
		String paths = System.getProperty("java.class.path");
		String path ;
		int pos = paths.lastIndexOf("caterbook");
		if (pos != -1)
			path = paths.substring(paths.lastIndexOf(File.pathSeparator, pos) + 1, pos);
		else
			path = paths+System.getProperty("file.separator");

		parser = new HTMLparser();
		tokeniser = new Tokeniser();		
		stemmer = new PorterStemmer();
		stopWordChecker = new StopWordChecker(path+"engstop.wrd",
						      path+"webstop.wrd");
		nterms = 0;
		tfvec = null;
	}

	/*
	 * Indexes a document
	 * 
	 * @param url: URL to index
	 * @return indexed Document, or null if the page could not be parsed
	 * 
	 */
   public Document indexDoc(URL url) 
	   {return indexDoc(url, DEFAULT_NTERMS, true);}
	


	/*
	 * main method for document indexing. Extracts terms from title, keywords,
	 * description fields, regular text and linked pages (including frames)
	 *
	 * @param url: URL to index
	 */
	public Document indexDoc(URL url, int maxTerms, boolean withJS)
	{
		// tfvec and nterms are per-call state, so one instance must not index two pages at once.
		tfvec = new TFVector();
		nterms = 0; 
		if (DEBUG) System.out.println("Indexing of "+url.toString());
		if (!parser.parse(url,withJS)) return null;
		
		String title = parser.getTitle();
		// Reset before the first stop-word check on this page. getLanguage is read only after all
		// extraction is done.
		stopWordChecker.resetLangCheck();
		// first we set language, then terms extraction algorithm
		extractTerms(title, maxTerms, WEIGHT * 2); 
		extractTerms(parser.getKeywords(), maxTerms, WEIGHT * 2);
		extractTerms(parser.getDescription(), maxTerms, WEIGHT * 2);
		extractTerms(parser.getText(), maxTerms, WEIGHT);
			
		Collection links;
		// When the page has frames, the links found on the frame pages replace its own links.
		if (parser.withFrames())
		{
			links = processFrames(parser.getLinks(), withJS, maxTerms);
		}
		else links = parser.getLinks();
		// processLinked divides by the link count, so it must not be called with an empty
		// collection.
		if (!links.isEmpty()) processLinked(links, maxTerms);
		// Runs after frames and linked pages, so the cut sees the final counts.
		tfvec.deleteLowFreq(WEIGHT);
		if (DEBUG) System.out.println("Number of unique terms: "+tfvec.getDim());


		String dtitle = title.replace('\n', ' ');
		return new Document(url, dtitle.trim(), tfvec, stopWordChecker.getLanguage());
		
	}
	
	/*
		extract text and links from the frame pages.
	*/
	protected Collection processFrames(Collection frameURLs, boolean withJS, int maxTerms)
	{
		Iterator i = frameURLs.iterator();
		URL url;
		Collection links = new ArrayList(); 
		
		while (i.hasNext() && nterms < maxTerms)
		{
			url = (URL) i.next(); 
			if (parser.parse(url, withJS))
			{
				extractTerms(parser.getTitle(), maxTerms, WEIGHT * 2); 
				extractTerms(parser.getKeywords(), maxTerms, WEIGHT * 2);
				extractTerms(parser.getDescription(), maxTerms, WEIGHT * 2);
				extractTerms(parser.getText(), maxTerms, WEIGHT);
				links.addAll(parser.getLinks());
			}
		}			
		return links;
	}
	
	/*
		extract text from the linked pages.
	*/
	protected void processLinked(Collection linkedURLs, int maxTerms)
	{
		Iterator i = linkedURLs.iterator();
		URL url;
		// The remaining budget is shared among the links, with at least 20 each. At nterms 500 of
		// 800 with 10 links each gets 30; with 100 links the share of 3 is raised to 20. The quota
		// limits only body text, while title, keywords and description run up to maxTerms.
		int nCollected = (maxTerms - nterms) / linkedURLs.size();
		if (nCollected < 20) nCollected = 20;
		if (DEBUG) System.out.println("Processing of linked pages");
	
		while (i.hasNext() && nterms < maxTerms)
		{
			url = (URL) i.next(); 
			if (DEBUG) System.out.println(url.toString());
			if (parser.parse(url, false))
			{
				extractTerms(parser.getTitle(), maxTerms, WEIGHT);
				extractTerms(parser.getKeywords(), maxTerms, WEIGHT);
				extractTerms(parser.getDescription(), maxTerms, WEIGHT);
				extractTerms(parser.getText(), nterms + nCollected, 1);
			}			
		}			
	}				
		
	/**
	 * Stops once nterms reaches maxTerms, but the weight loop always completes, so nterms can
	 * overshoot by weight-1: at 799 with weight 4 it ends at 803. Stop words do not count toward
	 * nterms.
	 */
	protected void extractTerms(String text, int maxTerms, 
									int weight) 
	{
		if (text == null) return;
		String tok, stem;
		tokeniser.insertText(text);
		while (tokeniser.hasMoreTokens() && nterms < maxTerms)
		{
			tok = tokeniser.getNextToken();
			if (!stopWordChecker.isStopWord(tok))
			{
				stem = stemmer.stem(tok);
				for (int i = 0; i < weight; i++)
				{
					tfvec.addTerm(stem);
					nterms++;
				}
			}
		}
	}

	public static void main(String args[]) 
	    {
		DocIndexer demo = new DocIndexer();
		try
		{
			Document doc = demo.indexDoc(new URL("http://www.gallery-site.example/institute/gallery/../index.html"), 1000, true); 
			if (doc == null) System.out.println("DocIndexer Shit");
			else System.out.println(doc.getTitle().trim());
		}
		catch(Exception e)
		{
			System.out.println("DocIndexer Shit");
			e.printStackTrace();
		}
		System.getProperties().list(System.out);
	    System.exit(0);
	}

	
}
