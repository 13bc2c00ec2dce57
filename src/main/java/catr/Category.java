/*
 * Models a directory category identified by a URL, whose path is split into label segments,
 * together with a list of page URLs filed under it and an optional Megadocument. save and load use
 * a line-based text format: the category URL, a count, that many page URLs, then "Y" followed by
 * the Megadocument's own lines, or "N". load reads fields in exactly the order save writes them,
 * so the two must change together.
 */
package catr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Category implements Serializable {
	
	private ArrayList label;
	private URL url;
	private List gooURLs;
	private Megadocument gooMegadoc;
	
	public Category(URL url) {
		this.url = url;
		// The two-argument constructor stores the caller's list itself, so later addGooURLs calls
		// also grow that list.
		gooURLs = new ArrayList();
		gooMegadoc = null;
		createLabel();
	}
	
	public Category(URL url, List urls) {
		this.url = url;
		this.gooURLs = urls;
		gooMegadoc = null;
		createLabel();
	}
	
	public Category(BufferedReader br) 
			throws IOException, IllegalArgumentException {
		
		load(br);
	}
	
	/**
	 * Scanning starts at index 1 to skip the leading slash; for path "/Top/Arts/" the segments are
	 * "Top" and "Arts", and the trailing slash ends the loop without adding an empty segment.
	 */
	private void createLabel() {
		String path = url.getPath();
		int prev, curr;
		label = new ArrayList();
		prev = 1;
		while (prev < path.length()) {
			curr = path.indexOf('/', prev);
			if (curr == -1) curr = path.length();
			label.add(path.substring(prev, curr).trim());
			prev = curr + 1;			
		}
	}
	
	public void assignMegadoc(Megadocument md) {
		gooMegadoc = md;
	}
	
	public Megadocument getMegadoc() {
		return gooMegadoc;
	}
	
	public void addGooURLs(List ul) {
		gooURLs.addAll(ul);
	}
	
	public List getGooURLs() {
		return this.gooURLs;
	}
	
	public URL getURL() {
		return url;
	}
	
	public String getLabel() {
		// Every segment is followed by " > ", including the last, so labels Top and Arts give "Top
		// > Arts > ".
		StringBuffer sb = new StringBuffer();
		for (int i = 0 ; i < label.size(); i++) {
			sb.append((String)label.get(i));
			sb.append(" > ");
		}
		return sb.toString();
	}
	
	public String getLabel(int n) {
		if (n >= 0 && n < label.size()) 
			return (String)label.get(n);
		else
			return null;
	}
	
	public void load(BufferedReader br) 
		throws IOException, IllegalArgumentException {
		
		this.url = new URL(br.readLine());
		createLabel();
		int esize = Integer.parseInt(br.readLine());
		this.gooURLs = new ArrayList(esize);
		for (int i = 0; i < esize; i++) {
			this.gooURLs.add(i, new URL(br.readLine()));
		}
		String line = br.readLine();
		if (line.equals("Y")) {
			// Megadocument reads its own lines from the same reader, continuing where this method
			// stopped.
			this.gooMegadoc = new Megadocument(this, br);
		} 
		else {
			this.gooMegadoc = null;
		} 		
	} 
	
	public void save(PrintWriter pw) throws IOException {
		pw.println(url.toString());
		pw.println(gooURLs.size());
		for (Iterator i = gooURLs.iterator(); i.hasNext(); ) {
			pw.println( ((URL)i.next()).toString() );
		}
		if (gooMegadoc == null) {		
			pw.println("N");
		} 
		else {
			pw.println("Y");
			gooMegadoc.save(pw);
		}
	}
}
