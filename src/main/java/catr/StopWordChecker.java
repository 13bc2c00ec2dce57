package catr;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * StopWordChecker class
 * 
 * Checks whether the given term is in Stopwords set Calculates the most probable
 * category language
 * 
 */
public class StopWordChecker {
  private static boolean DEBUG = false;

  private Set engStopwords;

  private Set webStopwords;

  private int engPos;

  private int engNeg;

  public StopWordChecker(String engFile, String webFile) {
    webStopwords = new HashSet();
    engStopwords = new HashSet();
    addStopWords(engFile, engStopwords);
    addStopWords(webFile, webStopwords);

    resetLangCheck();
  }

  /**
   * Reads stopwords from files into stopword sets
   * 
   * @param fileStr
   * @param stopsSet
   */
  public void addStopWords(String fileStr, Set stopsSet) {
    // One word per line, trimmed. On a read error the words read so far stay in the set.
    BufferedReader br = null;
    FileReader fr = null;
    try {
      fr = new FileReader(fileStr);
      br = new BufferedReader(fr);
      String line;
      while ((line = (br.readLine())) != null) {
        stopsSet.add(line.trim());
      }
      br.close();
    } catch (IOException e) {
      System.err.println("Error in stopword file reading!");
      System.err.println(e.getMessage());
    }
  }

  /**
   * Checks if the list contains term, in the same time retrieves stastistics about the
   * language of the corpus
   * 
   * @param term
   * @return
   */
  public boolean isStopWord(String term) {
    // Matching is exact and case-sensitive. Every call counts: an English stopword raises engPos,
    // any other term, web stopwords included, raises engNeg.
    if (engStopwords.contains(term)) {
      engPos++;
      return true;
    }

    engNeg++;
    if (webStopwords.contains(term)) {
      return true;
    }
    return false;
  }

  /**
   * Resets the the language statistics
   */
  public void resetLangCheck() {
    engPos = 0;
    engNeg = 0;
  }

  /**
   * Returns the language that is the most probable in the corpus
   * 
   * @return Document.LANG_UNKNOWN for other language, Document.LANG_ENGLISH for English
   */
  public byte getLanguage() {
    if (DEBUG) {
      System.out.println("English positive: " + engPos);
      System.out.println("English negative: " + engNeg);
    }
    // fewer than one English stopword per ten other terms
    if (engPos * 10 < engNeg) {
      return Document.LANG_UNKNOWN;
    }
    // E.g. 6 English stopwords against 60 others gives 60, not below 60, so English; 5 against 60
    // gives 0. With no terms checked yet, 1.
    return Document.LANG_ENGLISH;
  }
}
