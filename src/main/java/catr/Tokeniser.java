/*
 * Holds a text and a cursor; insertText and each getNextToken leave the cursor past separators, so
 * hasMoreTokens is true only while a word remains.
 */
package catr;

/**
 * Splits a text into its words: runs of letters and digits, lowercased.
 */
public class Tokeniser {

	private String text = "";
	private int pos = 0;

	public void insertText(String text) {
		this.text = text;
		pos = 0;
		skipSeparators();
	}

	public boolean hasMoreTokens() {
		return pos < text.length();
	}

	public String getNextToken() {
		int start = pos;
		while (pos < text.length() && Character.isLetterOrDigit(text.charAt(pos)))
			pos++;
		String token = text.substring(start, pos).toLowerCase();
		// Skipping here makes hasMoreTokens false once the last word is read.
		skipSeparators();
		return token;
	}

	private void skipSeparators() {
		while (pos < text.length() && !Character.isLetterOrDigit(text.charAt(pos)))
			pos++;
	}
}
