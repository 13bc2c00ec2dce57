package catr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Term frequency vector: how often each term occurs in a document.
 */
public class TFVector implements Serializable {

	private Map freqs;
	private int n;

	public TFVector() {
		this(true);
	}

	/**
	 * @param indexing true for a vector that indexing fills term by term, false for one that stays
	 *        empty or is filled by load
	 */
	public TFVector(boolean indexing) {
		freqs = indexing ? new HashMap(1000) : new HashMap();
		n = 0;
	}

	public void addTerm(String term) {
		freqs.put(term, Integer.valueOf(getFreq(term) + 1));
		n++;
	}

	/**
	 * @return the count of the term, 0 for an absent one
	 */
	public int getFreq(String term) {
		Integer f = (Integer) freqs.get(term);
		return f == null ? 0 : f.intValue();
	}

	/**
	 * @return the number of distinct terms
	 */
	public int getDim() {
		return freqs.size();
	}

	/**
	 * @return the total count of all terms
	 */
	public int getN() {
		return n;
	}

	public Iterator iterator() {
		return freqs.keySet().iterator();
	}

	/**
	 * Drops the terms whose count is below minFreq.
	 */
	public void deleteLowFreq(int minFreq) {
		for (Iterator i = freqs.values().iterator(); i.hasNext(); ) {
			int f = ((Integer) i.next()).intValue();
			if (f < minFreq) {
				i.remove();
				n -= f;
			}
		}
	}

	/**
	 * Writes the number of terms, then a line "term TAB count" for each.
	 */
	public void save(PrintWriter pw) throws IOException {
		pw.println(freqs.size());
		for (Iterator i = freqs.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry e = (Map.Entry) i.next();
			pw.println(e.getKey() + "\t" + e.getValue());
		}
	}

	/**
	 * Reads the layout save writes, adding its terms to this vector.
	 */
	public void load(BufferedReader br) throws IOException, IllegalArgumentException {
		int size = Integer.parseInt(br.readLine());
		for (int i = 0; i < size; i++) {
			String line = br.readLine();
			int tab = line.lastIndexOf('\t');
			String term = line.substring(0, tab);
			int f = Integer.parseInt(line.substring(tab + 1));
			freqs.put(term, Integer.valueOf(getFreq(term) + f));
			n += f;
		}
	}
}
