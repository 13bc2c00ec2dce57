/*
 * Holds one indexed web page: its URL, title, term-frequency vector, a language code, an id and an
 * assigned Category. Corpus overwrites the id with the document's column index in the TF-IDF
 * matrix. save writes four lines (URL, title, language, id), and load reads them back in that
 * order.
 */
package catr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;

public class Document implements Serializable {

	static final byte LANG_UNKNOWN = 0;
	static final byte LANG_ENGLISH = 1;
    protected Category cat;
    protected URL url;
    protected String title;
	protected TFVector tfvec;
	protected byte lang;
	protected int id;
	
	public Document(URL url, String title, TFVector tf) {
		this.title = title;
		this.url = url;
		tfvec = tf;
		cat = null;
		// -1 marks a document that has no Corpus column yet.
		id = -1;
		lang = LANG_UNKNOWN;
	}

	public Document(URL url) {
		this(url, "Unknown", new TFVector());
	}

	public Document(URL url, String title, TFVector tf, byte lang) {
		this(url, title, tf);
		this.lang = lang;		
	}
	
	Document() {}
	
	public Document(BufferedReader br) throws 
		IOException, IllegalArgumentException {
		load(br);
	}

	public byte getLanguage() {
	    return lang;
	}
	
	public void setID(int id) { this.id = id;}
	public void setTitle(String title) {this.title = title;}
	public int getID() {return this.id;}		
	public String getTitle() {return title;}
    public URL getURL() {return url;}
    public void assignCategory(Category cat) {this.cat = cat;}
    public Category getCategory() {return cat;}
	public int getTFdim() {return tfvec.getDim();}
	public double getTF(String term) {return tfvec.getFreq(term);}
	public TFVector getVector() {return tfvec;}
	public int getNterms() {return tfvec.getN();}

	public void save(PrintWriter pw) throws IOException {
	    pw.println(url.toString());
		pw.println(title);
		pw.println(lang);
		pw.println(id);		
	}

	public void load(BufferedReader br) throws 
		IOException, IllegalArgumentException {
		this.url = new URL(br.readLine());
		this.title = br.readLine();
		this.lang = Byte.parseByte(br.readLine());
		this.id = Integer.parseInt(br.readLine());
		// The term vector and category are not part of the saved lines, so a loaded document gets
		// a fresh TFVector and no category.
		this.tfvec = new TFVector(false);
		this.cat = null; 
	}
	
}
