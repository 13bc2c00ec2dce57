package catr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class builds a term dictionary over the training documents and
 * computes their TF-IDF matrix, with the test document as an additional
 * column. <br>
 */

public class Corpus implements Serializable {

	private static boolean DEBUG = false;
	private int ndocs = 0;
	private TFVector testTFVec;
	protected Map dict = null;
	private double[][] tfidf = null;
	private double norm[]; 

	/**
	 * Builds an inverted index from each term to the training documents that contain it. Documents
	 * are numbered 0..n-1 in iteration order, and these IDs are the column indexes used by
	 * getTFIDF.
	 */
	public Map createDict(Collection docs) {
		Document doc;
		ndocs = 0;
		dict = new HashMap();
		for (Iterator i = docs.iterator(); i.hasNext(); ) {
			doc = (Document)i.next();
			addTrainDoc(doc);
		}
		return dict;
	}
		

	private void addTrainDoc(Document doc) {
		TFVector tf = doc.getVector();
		String word;
		doc.setID(ndocs);
		ndocs++;
		for (Iterator i = tf.iterator(); i.hasNext(); ) {
			word = (String)i.next();
			Collection entry = (Collection) dict.get(word);
			if (entry == null) {
				entry = new ArrayList();
				dict.put(word, entry);
			}
			entry.add(doc);
		}
	}


	public void setTestDoc(Document doc) {
		testTFVec = doc.getVector();
	}

	/**
	 * Needs createDict and setTestDoc first. Rows follow dict key order, columns follow document
	 * IDs, and the last column is the test document. Each weight is tf * log10(ndocs/df): with
	 * ndocs 10, a term in one document gets tf * 1 and a term in all documents gets 0.
	 */
	protected double[][] getTFIDF() {
		Collection nodes;
		String word;
		Iterator i;
		double weight;
		int j = 0;
		tfidf = new double[dict.size()][];

		// a single training document would give a zero idf for every term
		if (ndocs == 1) {
			// With ndocs raised to 2, log10(2/1) is about 0.3. Column 1 stays zero, the test
			// column moves to index 2, and ndocs keeps this value afterwards.
			ndocs = 2;
		}
		// norms array length should be increased by 1 to compute 
		// the norm of test vector which is an additional column
		norm = new double[ndocs+1];
		for(int a = 0; a<ndocs+1; a++) norm[a] = 0.0;
		for (Iterator terms = dict.keySet().iterator(); terms.hasNext(); j++) {
			word = (String)terms.next();
			nodes = (Collection) dict.get(word);
			int df = nodes.size();
			i = nodes.iterator();
			if (DEBUG) System.out.println("Term "+word+ " df "+df);
			tfidf[j] = new double[ndocs+1];

			//initializing the elements
			for(int a = 0; a<ndocs+1; a++) tfidf[j][a] =0;

			Document doc;
			while (i.hasNext()) {
				doc = (Document)i.next();
				int id = doc.getID();
				weight = doc.getTF(word) *
					Math.log((double)ndocs/df) /Math.log(10);
				tfidf[j][id] = weight; 
				norm[id] += tfidf[j][id]*tfidf[j][id];
			}

			// Test terms absent from the training documents have no row and add nothing.
			weight = testTFVec.getFreq(word)*  Math.log((double)ndocs/df) / Math.log(10);			
			tfidf[j][ndocs] = weight;
			norm[ndocs] += tfidf[j][ndocs]*tfidf[j][ndocs]; 

		}
		for(int a = 0; a<ndocs+1; a++) norm[a] = Math.sqrt(norm[a]);
		return tfidf;
	}

	/**
	 * Set only by getTFIDF. An all-zero column has norm 0.
	 */
	public double[] getNorms() {
		return this.norm;
	}	
    
}
