package catr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used to get the URLs of Web documents contained in a category of
 * Google Web Directory. This class searches for the Google documents
 * in a given category and also looks for a related category of it.
 * Assumtion: links are before titles.
 *
 */
public class GooDirSearch {
	// used when searching related Google categories
	private static int[] href = { 'h', 'r', 'e', 'f', '='};
	/**
	 * Each position accepts either case, so "href=", "HREF=" and mixed forms like "Href=" all
	 * match. Both arrays must have the same length because one state index walks them together.
	 */
	private static int[] HREF = { 'H', 'R', 'E', 'F', '='};
	/**
	 * Both labels are matched case-sensitively against the raw page text.
	 */
	private static int[] label1 = { 'R', 'e', 'l', 'a', 't', 'e', 'd'};
	private static int[] label2 = { 'W', 'e', 'b', ' ', 'P', 'a', 'g', 'e', 's' };
    private static String gooDirURL = "http://directory.google.com";
    private static boolean DEBUG = false;
    
    private BufferedReader in = null;
	private HttpURLConnection httpCon;

    private static String USER_AGENT = "Mozilla/4.75 [en] (X11; U; SunOS 5.7 sun4u)";
    
    private List gooURLs = null;  // keeps Google documents (URL)
    private List gooTitles = null;  // keeps titles of Google documents
    private URL relatedCatURL = null;  // url of a related category in GWD
    
	/**
	 * Used when no title information is needed for Google's documents
	 */
	public List getURLs(Category cat, int maxCount) {
		return getURLs(cat.getURL(), maxCount, false);
	}

	/**
	 * Used when no title information is needed for Google's documents,
     * and maximal number of Google documents is 100.
	 */
    public List getURLs(URL catURL) {
        return getURLs(catURL, 100, false);
    }
    
	/**
	 * Returns a list of URLs of documents in the category catURL.
     * If maxCount is reached it stops parsing.
	 * If wantTitles is true, titles of Google documents are gathered
     * and can be accessed with getTitles().
	 */
    public List getURLs(URL catURL, int maxCount, boolean wantTitles) {
        // A new list is made on every call. On the /World/ early return below no request is made,
        // and relatedCatURL keeps the value from the previous call.
        gooURLs = new ArrayList();
        if (wantTitles)
            gooTitles = new ArrayList();
        else
            gooTitles = null;
        
        // we are not interested in gathering google docs from very general cats
        if(catURL.toString().indexOf("/World/") != -1)
            return gooURLs;
        
        try {
            // Order matters because all three steps share one stream. findRelatedCat reads up to
            // the end of the related block, so parse only sees links after it.
            connect(catURL);
            findRelatedCat(catURL);
            parse(maxCount);
            disconnect();
        } catch (Exception e) {
            if (httpCon != null) httpCon.disconnect();
            if (DEBUG) {
                System.err.println("Creation of Google's documents unsucessful!");
                System.out.println("CatURL: "+catURL.toString());
                e.printStackTrace();
            }
        }
        return gooURLs;
    }
    
    public List getTitles() {
        return gooTitles;
    }
    
    public URL getRelatedCatURL() {
        return relatedCatURL;
    }

	/**
	 * connects to catURL and initializes this.in
	 */
	private void connect(URL catURL) throws IOException {
        this.httpCon = (HttpURLConnection) catURL.openConnection();
		httpCon.setRequestProperty("User-Agent", USER_AGENT);
        httpCon.connect();
        in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
        // For 4xx and 5xx statuses getInputStream already throws. This check therefore mostly
        // catches other non-200 codes, such as 204 or a redirect that was not followed.
        int resp = httpCon.getResponseCode();
        if (resp != HttpURLConnection.HTTP_OK) {
            System.err.println("Unable to connect to "+catURL+". " +
                                "(http error code: "+resp+").");
            throw new IOException();
        }
    }
    
	/**
	 * Fills the list gooURLs with URL documents from Google, gathered from
     * this.in BufferedReader.
	 */
    private void parse(int maxCount) throws IOException {
        int state = 0;
        int c;
        int counter = 0;
        
        while ((c=in.read()) != -1) {
            if (c == href[state] || c == HREF[state]) {
                state++;
                if (state == href.length) {
                    state = 0;
					StringBuffer sb = new StringBuffer();
                    // The buffer receives everything up to '>', including any later attributes.
                    // pruneDelimeters trims it to the link.
                    while ((c=in.read()) != -1 && c != '>')
                        sb.append((char)c);
                    // An empty buffer, as with "href=>" or end of input, makes charAt(0) throw.
                    // getURLs catches that and returns the links found so far.
                    String doc = pruneDelimeters(sb);  // prune delimeters
                    if (doc.startsWith("http://") &&
						doc.indexOf("google") == -1 && doc.indexOf("dmoz") == -1 ) {
                        if (DEBUG) System.out.println("gooDocURL: "+doc);
												gooURLs.add(new URL(doc));
						++counter;

                        // we also get the title of Google doc
                        if (gooTitles != null) {
                            sb.setLength(0);  // clear buffer
                            // The title is the raw text between the link's '>' and the next '<'.
                            // It may be empty and is not entity-decoded.
                            while ((c=in.read()) != -1 && c != '<')
                                sb.append((char)c);                            
                            gooTitles.add(sb.toString());
                        }
                        // If maxCount is zero or negative, this never matches and the whole page
                        // is read.
                        if (maxCount == counter) break;  // if maxCount reached
					}
                }
            } else {
                state = 0;
            }
        }
        
        return;
    }

	/** 
	 * Used when looking for a related category url.
     * It counts the number of '/'s in the specified url.
	 */
	private int getSlashes(URL catURL) {
		int slashes = 0;
		String url = catURL.toString();

		for (int i = 0; i < url.length(); i++)
			if (url.charAt(i) == '/') ++slashes;

		return slashes;
	}

	/**
	 * Finds a related category and puts it's URL into this.relatedCatURL
	 */
	private void findRelatedCat(URL originalCatURL) throws IOException {
		// maxSlashes is the original count minus 2, which offsets the "//" of the scheme. Only the
		// href text is counted, not the gooDirURL prefix. For example, ".../Top/Arts/Music/" has 6
		// slashes, giving a limit of 4. "/Top/Arts/" (3) is accepted but "/Top/Arts/Dance/" (4) is
		// not.
		int c, state1 = 0, state2 = 0;

		relatedCatURL = null;  // assume that no such is found, until we know otherwise

		// we want the relatedcat to have max - 2 slashes in their url
		int slashes, maxSlashes = getSlashes(originalCatURL) - 2;

		// goes to the GOO's related cat block, returns false if no related cats
		if (!setToRelated()) return;

		try {
            while ((c=in.read()) != -1) {
				if (c == href[state1] || c == HREF[state1]) {
					state1++;
					if (state1 == href.length) {
						state1 = 0;
						// The href text is appended directly after the host, so it is expected to
						// be a root-relative path starting with '/'.
						StringBuffer sb = new StringBuffer(gooDirURL);
						slashes = 0;
						while ((c=in.read()) != -1 && c != '>') {
							if (c == '/') ++slashes;
							sb.append((char)c);
						}

                        // we want the most special related cat (ie. least # of '/')
						if (slashes < maxSlashes) {
							// Lowering the limit means each later candidate must have strictly
							// fewer slashes. On a tie, the earlier candidate is kept.
							maxSlashes = slashes;
							String relatedCatStr = pruneDelimeters(sb);
							relatedCatURL = new URL(relatedCatStr);
						}
					}
				} else if (c == label2[state2]) {
					state2++;
					if (state2 == label2.length)
						// We have only href links at the begining
						// of related block so we don't have to parse
						// to closing </center> tag..
						return;
				} else {
					state1 = state2 = 0;
				}
			}
		} catch (IOException ex) {
			// MalformedURLException is an IOException, so a bad candidate also lands here. All
			// related results are then dropped, and parsing continues from the current stream
			// position.
			relatedCatURL = null;
		}
    }

	/**
	 * goes to the Related links block, returns false if encounters
	 * "Web Pages" label before
	 */
	private boolean setToRelated() throws IOException {
		// Returns true after "Related" and false after "Web Pages". Reaching end of input throws,
		// and findRelatedCat does not catch that, so getURLs returns an empty list.
		int c, state1 = 0, state2 = 0;

		while ((c=in.read()) != -1) {
			if (c == label1[state1]) {
				state1++;
				if (state1 == label1.length) return true;
			} else if (c == label2[state2]) {
				state2++;
				if (state2 == label2.length) return false;
			} else {
				state1 = state2 = 0;
			}
		}
		System.out.println("Bad!");
		throw new IOException();
	}
    
	/**
	 * Disconnects from the server
	 */
    private void disconnect() throws IOException {
        in.close();
        in = null;
        httpCon.disconnect();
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
        // Throws on an empty buffer.
        char c = sb.charAt(0);
        
        if (c == '"' || c == '\'') start = 1;
        end = start;
        for (; end < sb.length(); end++) {
            c = sb.charAt(end);
            if (c == '"' || c == '\'' || c == ' ') break;
        }
        return sb.substring(start, end);
    }
    
    public static void main(String[] args) throws Exception {
        GooDirSearch gd = new GooDirSearch();
        Iterator it = gd.getURLs(
            new URL("http://test-pages.example/goo/goo/goo/goo.html")).iterator();

        while (it.hasNext()) System.out.println(((URL) it.next()).toString());
        
    }
}
