package catr;

import com.google.soap.search.GoogleSearch;
import com.google.soap.search.GoogleSearchFault;
import com.google.soap.search.GoogleSearchResultElement;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;

/*
 * Searching in DMOZ structure is implemented.
 * http://www.dmoz.org/
 */
public class GooAPISearch {

	/**
	 * Finds directory categories through a "related:" query to the Google SOAP search API and
	 * turns each category into a directory.google.com URL.
	 */
	private static boolean DEBUG = false; 
	private static boolean REGIO_FILTER = true;
	private String clientKey;
	private int maxCats;
	private Collection catURLs = null;
	private URL bookURL = null;
	private boolean firstCat = false;
	private int nCats = 0;

	
	public GooAPISearch()
	{
	  clientKey = "";
	}
	
	public void setKey(String key)
	{
		clientKey = key;
	}
	/*
		http://directory.google.com/<this string> - supposed to provide
		a valid dmoz page
	*/
	
	private void addCat(String catStr)
	{
		if (catStr == null) return;
		if (REGIO_FILTER)
		{
		if (catStr.indexOf("/World/") != -1 ||
			catStr.indexOf("/Regional/") != -1 ||
			catStr.indexOf("/By_Region/") != -1) return;
		if (catStr.indexOf("Dictionar")!= -1 &&
			  catStr.indexOf("Kids") != -1) return;
		int delimPos, offset = 0;
		// categories with a single-character path segment are skipped
		while ((delimPos = catStr.indexOf('/', offset)) != -1)
		{
			if ( delimPos - offset == 1) return; 
			offset = delimPos + 1;
		}
		}
		/* category can be at the list already */
		try
		{
			URL cat = new URL("http://directory.google.com/"+catStr);
			if (!catURLs.contains(cat))
			{
				catURLs.add(cat);
				nCats++;
				if (DEBUG) System.out.println("Candidate cat: "+cat.toString());
			}
		}
		catch(MalformedURLException mue)
		{
			System.err.println("Malformed URL of a category: "+catStr);
		}
		
	}
	
		
	/*
		gets category URLs of pages related to the given one
	*/
	public Collection getCatURLs(URL url)
	{
		return getCatURLs(url, 5);
	}
		
	/**
	 * Resets the state that getBookCat reads. Without a key, a dialog is shown and an empty
	 * collection is returned, which Catizer treats as no related categories.
	 */
	public Collection getCatURLs(URL url, int maxCats)
	{
		bookURL = url;
		this.maxCats = maxCats;
		catURLs = new ArrayList();
		if (clientKey.length() == 0)
		{
			JOptionPane.showMessageDialog(null, 
				"The system cannot categorize your bookmark properly" +
				". Please first set your license key obtained from Google" +
				" in the preferences.", "Unknown license key", JOptionPane.WARNING_MESSAGE);
			return catURLs;
		}
		firstCat = false;
		GoogleSearch s;

		try{
		  s = new GoogleSearch();
		  s.setKey(clientKey);                                   
		  s.setQueryString("related:"+url.toString());
		  processCats(s.doSearch().getResultElements());
		}
		catch(GoogleSearchFault f) {
		  JOptionPane.showMessageDialog(null, 
		  f.getMessage() + "\n Please check your license key",
		  "Google search fault", JOptionPane.WARNING_MESSAGE);
		}
		return catURLs;
	}


	private void processCats(GoogleSearchResultElement[] elements)
	{
		String bookURL_c;
		if (elements.length == 0) return;
		if (elements[0].getURL().length() != bookURL.toString().length())
			bookURL_c = bookURL.toString()+"/";
		else bookURL_c = bookURL.toString();
		if (elements[0].getURL().equals(bookURL_c))
		{
			String catStr = 
				elements[0].getDirectoryCategory().getFullViewableName();
			if (catStr.length() > 0)
			{
				addCat(catStr);
				// firstCat is set even if the filter dropped the category. getBookCat then sees
				// size 0 and returns null.
				firstCat = true;
				return;
			}
			// if there is some problem with a first cat then return
			// all others
		}
		for (int a = 0; a < elements.length; a++)
		{
			String catStr = 
				elements[a].getDirectoryCategory().getFullViewableName();
			if (catStr.length() > 0)
			{
				addCat(catStr);
				// maxCats is decremented even when addCat filters the category out, so fewer than
				// maxCats categories may be collected.
				maxCats--;
			}
				
			if (maxCats == 0) break;
		}
	}
	
	public Collection getCats(URL url)
	{
		getCatURLs(url);
		return createCats();	
	}

	/*
		This method is supposed to return whether a category of the
		book has been already categorized with dmoz. If so then
		Category object of this category is returned, null in other case.
	*/
	public Category getBookCat()
	{
		// Meaningful only after getCatURLs. Each call returns a new Category, not the repository's
		// instance.
		if (firstCat && catURLs.size() == 1)
		{
			URL cat = (URL) (((ArrayList)catURLs).get(0));
			if (DEBUG) System.out.println("Already categorized "+cat);
			return new Category(cat);
		}
		return null;
	}
		
	/*
		creates Category objects for the found category URLs
	*/
	protected Collection createCats()
	{
		Iterator i = catURLs.iterator();
		URL url;
		Collection outputCats = new ArrayList();
		
		while (i.hasNext())
		{
			url = (URL) i.next();
			outputCats.add(new Category(url));
		}
		return outputCats;
	}	
		

	public static void main(String args[])
	{
		try
		{
			GooAPISearch demo = new GooAPISearch();
			Collection urls = demo.getCatURLs(new URL("http://www.malibu-rum.com/"));
			if (urls == null) System.out.println("Shitje"); 
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
}
