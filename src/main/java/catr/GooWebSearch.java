package catr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Queries Google's Web Search to get categories for documents.
 * It first generates a query, using a URL doc and then gathers categories related
 * to it, using the Web Search engine of Google.
 *
 * User is to override createCats() to change return type of getCats() function.
 *
 */
public class GooWebSearch {
	/**
	 * "%3A" is an encoded ':'. The book URL is appended after it, encoded the same way.
	 */
	private static String googleURLstr = "http://www.google.com/search?hl=en&num=20&q=related%3A";
    
    private static String USER_AGENT = "Lynx/2.7 libwww-FM/2.14";

    private static String gooDirStr = "http://directory.google.com/";
    
    private static boolean DEBUG = false;
    private static boolean REGIO_FILTER = true;  // filters out regional and kids cats
    /**
     * This field is static and shared by all instances. The constructor resets it to 0, so
     * creating a new instance clears the pending wait.
     */
    private static long timeStamp;  // used by checkTimeStamp
    private int maxCats;  // the maximum number od categories returned
    
    private Collection catURLs = null; // URLs of categories related to bookURL
   	private BufferedReader in = null;  // used for reading Google's results

    private HttpURLConnection httpCon = null;
    private URL bookURL = null;
    private boolean firstCat = false;  // used by caller to determine that a specialMatch occured
    private int nCats = 0;
        
    public GooWebSearch() {
        timeStamp = 0L;  // used when we don't want to overload google's server
    }
    
    /**
     * Connects to the GoogleURL + queryURL and initializes this.in
	* this is also used by descendants...
     */
    protected void connect() throws IOException {
		if (DEBUG) System.out.println("GoogleWebSearch connect");
        URL googleURL;

        if (bookURL.toString().lastIndexOf('/') < 8) {
           googleURL = new URL(googleURLstr + URLEncoder.encode(bookURL.toString() + '/', "UTF-8"));
        } else {
           googleURL = new URL(googleURLstr + URLEncoder.encode(bookURL.toString(), "UTF-8"));
        }

        this.httpCon = (HttpURLConnection) googleURL.openConnection();
        httpCon.setRequestProperty("User-Agent", USER_AGENT);
        httpCon.connect();
        in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
        int resp = httpCon.getResponseCode();
        if (resp != HttpURLConnection.HTTP_OK) {
            System.err.println("Unable to connect to "+googleURL+". " +
                                "(http error code: "+resp+").");
            throw new IOException();
        }
    }
    
    /**
     * Disconnects from the Google's server and closes this.in
     */
    protected void disconnect() throws IOException {
		if (DEBUG) System.out.println("GoogleWebSearch disconnect");
        in.close();
        in = null;
        httpCon.disconnect();
    }
 
    /**
     * Reads Google's results line by line and collects the
     * Google Web Directory category links found in them.
     */

	protected void parse() throws IOException {
        String prevLine = null;
        String line;

        firstCat = true;
        nCats = 0;
		
		if (DEBUG) System.out.println("GoogleWebSearch parse");

		// maxCats is checked before each line is read, so maxCats <= 0 reads nothing. Only the
		// first directory link on each line is used.
		while( ((line=in.readLine()) != null) && nCats < maxCats) {      // get lines from Google
			int idx = line.indexOf(gooDirStr);  // do we have links at this line
						
			if (idx != -1) {  // had it
				// If the line has no '>' after the link, the link runs to the end of the line.
				int endIdx = line.indexOf('>', idx);
				if (endIdx == -1) endIdx = line.length();
				// addCat runs before checkBookURL, so the first link is filtered while firstCat is
				// still true and regional categories are allowed.
				addCat(line.substring(idx, endIdx));
                
                // While we have not encountered a Gooogle doc yet...
                // If prevBlockLine (line before current) comtains bookURL we stop...
                // (Assumtion is that bookURL is at the begining of the Google result doc)
                if (firstCat)
                    if ( checkBookURL(prevLine, line) )
                        return;
			}

            // saving line for checkBookURL
            prevLine = line;
        }
    }
    
	/**
	 * lastBlockLine is null when the very first line read holds a directory link; then only that
	 * line is checked.
	 */
	private boolean checkBookURL(String lastBlockLine, String line) {
        // when doing Google search we search for host.example
        // instead of exactly host.example/index.html, to get
        // higher variety of results
        String bookURLstr = bookURL.toString();
        int idx;
        
        // changing host.example/index.html => host.example
        if ( (idx = bookURLstr.indexOf("index.htm")) != -1)
            bookURLstr = bookURLstr.substring(0,idx);
        // A match ends parsing with exactly this one category, which getBookCat then reports.
        // Otherwise firstCat turns false for the rest of the page.
        if ( (lastBlockLine != null && lastBlockLine.indexOf(bookURLstr) != -1) ||
             line.indexOf(bookURLstr) != -1 )
            return true;  // we found our bookURL before first result (Google doc)
        else {
            firstCat = false;
            return false;
        }
    }
    
    /**
     * Inserts a new url found in cat to catURLs if it's not filtered or
	 * already included in that list.
     */
	private void addCat(String catURLStr) {
        if (REGIO_FILTER) {
			// we don't want to include general categories
            // (only if category does not contain bookURL)
            if (!firstCat &&
                (catURLStr.indexOf("/World/") != -1 ||
                catURLStr.indexOf("/Regional/") != -1 ||
                catURLStr.indexOf("/By_Region/") != -1 )) {
                return;
            } else if (catURLStr.indexOf("Dictionar") != -1 &&
                catURLStr.indexOf("Kids") != -1) {
                return;
            }

            // we are not interested in general google cats
            int i=0, prevIdx = 0;
			// Rejects any URL with a one-character segment between slashes, such as ".../Top/A/".
			// The text after the last slash is not checked.
			while ((i=catURLStr.indexOf('/', prevIdx)) != -1) {
                if (i-prevIdx == 1) {  // catURLStr contains a one-character path segment
                    return;
                } else {
                    prevIdx = i+1;
                }
            }
        }
        
        // if gooLink is new we add it to catURLs
        try {
            URL catURL = new URL(catURLStr);
            // URL.equals may resolve host names, so this check can block on DNS lookups.
            if (!catURLs.contains(catURL)) {
                catURLs.add(catURL);
                // Only new URLs count toward maxCats. Duplicates and malformed links do not.
                nCats++;
                if (DEBUG) System.out.println("Candidate cat: "+catURLStr);
            }
        } catch (MalformedURLException e) {
            System.err.println("Malformed URL of a category: "+catURLStr);
        }
    }

	/**
     * Returns the first category url it encounters in this.in.
	 */
	private URL getCatURL() throws IOException {
        int[] href = { 'h', 'r', 'e', 'f', '='};
        int[] HREF = { 'H', 'R', 'E', 'F', '='};
        int c, state = 0;

		StringBuffer sb = new StringBuffer();
        try {
            while ((c=in.read()) != -1) {
                if (c == href[state] || c == HREF[state]) {  // first states are the same
                    state++;
                    if (state == href.length) {
                        state = 0;  // set to 0 if we find another href
                        while ((c=in.read()) != -1 && c != '>')
							sb.append((char)c);
                        String catURLStr = pruneDelimeters(sb);  // prune delimeters
                        return new URL(catURLStr);
                    }
                } else {
                    state = 0;
                }
            }
        } catch (MalformedURLException e) {
            if (DEBUG) {
                System.err.println(sb.toString()+
                                       " is not a valid URL of the category.");
                System.err.println(e.getMessage());
            }
        }
        // Only a malformed link gives null here. Other read errors propagate to the caller.
        return null;
    }

    /**
	 * Queries Google and gets related categories for bookURL.
	 * First checks if bookURL is not already categorized in a Web Directory.
	 * It uses maxCats: default 5
	 */
	public Collection getCatURLs(URL bookURL) {
		return getCatURLs(bookURL, 5);
	}

	/**
	 * Queries Google and gets related categories for bookURL.
	 * First checks if bookURL is not already categorized in a Web Directory.
	 * It uses maxCats: is set here and checked in parse.
	 */
    public Collection getCatURLs(URL bookURL, int maxCats) {		
		this.bookURL = bookURL;
        this.maxCats = maxCats;  // used by parse

        catURLs = new ArrayList();
        // The wait happens before connecting, so every query, including a failing one, is spaced
        // out.
        checkTimeStamp();  // waits if needed not to waste google by millions calls..

        try {
            connect();
            parse();
            disconnect();
        } catch (Exception e) {
            if (httpCon != null) httpCon.disconnect();
            if (DEBUG) {
                System.err.println("GooWebSearch error!");
                e.printStackTrace();
            }
            // We are optimistic here, if downloaded user-article is not
            // correct and does not contains doc-url, we still show the
            // window with the URL, anyway..
            if (bookURL.toString().startsWith("http://directory.google.com/")) {
                catURLs = new ArrayList();
                catURLs.add(bookURL);
                nCats = 1;
                firstCat = true;
            } else {
                JOptionPane.showMessageDialog(null,
                                              "It is not possible to establish the Internet connection.\n"+
                                              "Note:if you are using WinNT 4.0 with service pack 6, there is a bug "+
                                              "by Microsoft, please install service pack 6a or newer. "+
                                              "Sorry for disconvenience.",
                                              "Internet connection error!", JOptionPane.WARNING_MESSAGE);
            }
        }
        
        return catURLs;
    }
    
	/**
	 * @return a collection of categories that ecapsulate URLs of
     * categories, related to the bookURL
	 */
	public Collection getCats(URL bookURL) {
		// Uses the default limit of 5 categories.
		getCatURLs(bookURL);
		return createCats();
    }
    
	/**
	 * @return the only category from catURLs if bookURL was 
     * already categorized
	 */
    public Category getBookCat() {
        // This is true only when parsing stopped at the first link because it matched bookURL, or
        // when the error fallback was used.
        if (firstCat && (catURLs.size() == 1) ) {
            URL catURL = (URL) ((ArrayList) catURLs).get(0); 
            if (DEBUG) System.out.println("Already categorized "+catURL);
            return new Category(catURL);
        } else {
            return null;
        }
	}

	/**
	 * Factory method to create a collection of categories from
     * catURLs collection
	 */
    protected Collection createCats() {
        Iterator it = catURLs.iterator();
        Collection cats = new ArrayList();
        while (it.hasNext()) cats.add( new Category((URL) it.next()) );

        return cats;
    }
	
	/**
     * Skips a leading " or ' character and cuts the string
     * at the next ", ' or <space> character.
     *
     * 	@return the resulting string
     */
    private String pruneDelimeters(StringBuffer sb) {
        int start = 0;
        int end = 0;
		if(DEBUG) System.out.println(sb.toString());
        char c = sb.charAt(0);
        
        if (c == '"' || c == '\'') start = 1;
        for (end = start; end < sb.length(); end++) {
            c = sb.charAt(end);
            if (c == '"' || c == '\'' || c == ' ') break;
        }
        return sb.substring(start, end);
    }
    
    /**
     * Waits so that google is not queried
     * more then once every 2 seconds...
     */
    private void checkTimeStamp() {
        long now = System.currentTimeMillis();
        if ((now - timeStamp) < 2000) {  // 2 sec timeout
            if (DEBUG) System.out.println("Let's sleep "+now);
            try {
                // For example, a last query at 10000 ms and now at 10500 ms gives a sleep of 1500
                // ms. An interrupt ends the wait early without notice, and the timestamp is still
                // reset.
                Thread.sleep(2000 - now + timeStamp);  // wait
            } catch (InterruptedException ie) {
            }
            timeStamp = System.currentTimeMillis();  // reset timeStamp
            if (DEBUG) System.out.println("Let's wake up"+timeStamp);
        } else {
            timeStamp = now;
        }
    }
    
	/**
     * Test only...
     */
    public static void main(String args[]) {
        try {
            GooWebSearch gs = new GooWebSearch();
            URL url = new URL("http://www.ifi.unizh.ch/groups/ailab/teaching/AL00.html");
        } catch (IOException ie) {
            System.out.println("GogleWebSearch error in main");
        }
    }

}
