package catr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * HTML Parser class
 * 
 * Parses given HTML documents. Collects links finds plain text extracts title, meta
 * description, meta keywords and framesets.
 * 
 */
class HTMLparser {
  private static boolean DEBUG = false;

  /**
   * Milliseconds connect() waits for the connection and response header before failing with
   * "Timeout".
   */
  private static int TIMEOUT = 10000;

  private static String USER_AGENT = "Mozilla/4.75 [en] (X11; U; SunOS 5.7 sun4u)";

  private URL url;

  private BufferedReader in;

  private HttpURLConnection httpCon;

  // for extracted text
  private StringBuffer textBuf;

  // for title
  private StringBuffer titleBuf;

  private String keywords;

  private String description;

  // lokalni linky
  protected Collection links;

  private boolean extractLinks;

  /*
   * Aktualne zpracovavany tag, tagCaseSens je soucast HTML stranky oddelena mezi < a >
   * tag nikoliv
   */
  private String tag;

  /**
   * Original-case text between < and >; tag is its lowercase copy, so an index found in tag is
   * used to cut values out of this string.
   */
  private String tagCaseSens;

  /**
   * Last character read from the stream; -1 marks end of input and ends parse2's loop.
   */
  private int ch;

  /**
   * ' ' means a separator was the last thing written to textBuf, so runs of markup and punctuation
   * collapse into one space or newline.
   */
  private int prevCh;

  private boolean frames;

  private Collection parserThreads = new ArrayList();

  private ParserThread curThread = null;

  /**
   * Counts meta refresh redirects; parse sets it to 0 but parse2 does not, so the count carries
   * across the nested parse2 calls that redirectURL starts.
   */
  int nredirs;

  public HTMLparser() {
  }

  static class ParserThread extends Thread {
    HttpURLConnection httpCon = null;

    private final HTMLparser owner;

    ParserThread(HTMLparser owner, HttpURLConnection httpCon) {
      super(httpCon.getURL().toString());
      this.owner = owner;
      this.httpCon = httpCon;
    }

    /*
     * Connects and fetches the header, so the caller can wait for it with a timeout.
     */
    public void run() {
      // Asking for the content type makes the connection read the response header. Failures are
      // swallowed here; connect() meets them when it reads the content type itself.
      try {
        httpCon.connect();
        httpCon.getContentType();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Prepares the parser to handling new HTML file
   * 
   * @param url
   */
  public void reset(URL url) {
    this.url = url;
    in = null;
    httpCon = null;
    textBuf = new StringBuffer();
    titleBuf = new StringBuffer();
    keywords = null;
    description = null;
    links = new ArrayList();
    ch = 0;
    prevCh = 0;
    frames = false;
  }

  /**
   * Was the file structured with frames?
   * 
   * @return true if document was parsed out of frames
   */
  public boolean withFrames() {
    return frames;
  }

  /**
   * Returns plain text of the HTML document
   * 
   * @return valid only after successful parsing
   */
  public String getText() {
    return textBuf.toString();
  }

  /**
   * Returns title of the document
   * 
   * @return valid only after successful parsing
   */
  public String getTitle() {
    return titleBuf.toString();
  }

  /**
   * Returns keywords of the document
   * 
   * @return valid only after successful parsing
   */
  public String getKeywords() {
    return keywords;
  }

  /**
   * Returns description of the document
   * 
   * @return valid only after successful parsing
   */
  public String getDescription() {
    return description;
  }

  /**
   * Parse the Web document
   * 
   * @param url
   * @return true if parsing was successful, false otherwise
   */
  public boolean parse(URL url) {
    extractLinks = true;
    nredirs = 0;
    return parse2(url);
  }

  /**
   * Parse the Web document
   * 
   * @param url
   * @param extractLinks
   * @return true if parsing was successful, false otherwise
   */
  public boolean parse(URL url, boolean extractLinks) {
    this.extractLinks = extractLinks;
    nredirs = 0;
    return parse2(url);
  }

  /**
   * Returns the URL of the parsed document. May be modified in case of redundant URL.
   * 
   * @return the actual URL
   */
  public URL getParsedURL() {
    return this.url;
  }

  /**
   * Implements parsing of the HTML document
   * 
   * @param url
   * @return true if parsing was successful, false otherwise
   */
  protected boolean parse2(URL url) {
    if (DEBUG)
      System.out.println("Start of parsing");
    // Discards every result of an earlier parse. The loop runs to end of input because after a
    // frameset or redirect parseHead returns false and scanning resumes at the next tag.
    reset(url);
    try {
      connect();

      while (ch != -1) {
        if (parseHead()) {
          parseBody();
        }
      }
    } catch (Exception e) {
      if (DEBUG) {
        System.err.print("Error in parsing of " + url.toString() + " : ");
        System.err.println(e.getMessage());
      }
      disconnect();
      return false;
    }
    disconnect();
    if (DEBUG) {
      System.out.println("Parsing success: " + url.toString());
    }
    return true;
  }

  /**
   * Open the connection for reading
   * 
   * @throws Exception
   */
  private boolean connect() throws Exception {
    if (DEBUG) {
      System.out.println("Connecting to " + url.toString());
    }

    httpCon = (HttpURLConnection) url.openConnection();
    // setFollowRedirects is static, so it applies to every HttpURLConnection in the JVM, not just
    // this one.
    HttpURLConnection.setFollowRedirects(true);
    httpCon.setRequestProperty("User-Agent", USER_AGENT);

    // jedine tady je moznost nastavit timeout!!
    curThread = new ParserThread(this, httpCon);
    curThread.start();
    // An interrupt is ignored and only ends the wait early; a fetch still running then counts as a
    // timeout.
    try {
      curThread.join(TIMEOUT); // Wait to complete for TIMEOUT milliseconds maximum.
    } catch (InterruptedException e) { // if parent thread is interrupted.
    }

    if (curThread.isAlive()) { // Time out, but still running.
      if (DEBUG)
        System.out.println("Thread alived");
      throw new IOException("Timeout");
    }

    String contentType = httpCon.getContentType();

    if (DEBUG)
      System.out.println(contentType);

    // Only a content type starting with "text/html" is read; any other type, or none, fails the
    // parse with an IOException.
    if (contentType != null && contentType.startsWith("text/html")) { // stahne hlavicku
      in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));

      int responseCode = httpCon.getResponseCode();

      if (DEBUG)
        System.out.println("Response code" + responseCode);

      // Any status other than 200 fails the parse.
      if (responseCode != HttpURLConnection.HTTP_OK) {
        throw new IOException("response code: " + responseCode);
      }
      url = httpCon.getURL(); // get real URL in case of redirecting
      return true;
    } else
      throw new IOException("not text/html");
  }

  protected void disconnect() {
    if (httpCon != null)
      httpCon.disconnect();
  }

  private boolean redirectURL(String content) {
    nredirs++;

    if (DEBUG)
      System.out.println(nredirs);

    if (nredirs > 3) {
      ch = -1;
      return false;
    }

    if (DEBUG)
      System.out.println("redirection");

    int i = 0;
    while (i < content.length() && Character.isDigit(content.charAt(i)))
      i++;
    if (i > 0) {
      if ((Integer.parseInt(content.substring(0, i))) > 20)
        return true;
      int n;
      // hledame komplet URL, ne jen relativni, tu by redirect zrejme neobsahoval
      if ((n = content.indexOf("http://")) != -1) {
        String urlStr = content.substring(n, content.length());
        try {
          url = new URL(urlStr);
        } catch (MalformedURLException e) {
          if (DEBUG)
            System.err.println("Malformed redirection URL");
          return false;
        }

        // zacne novy parsing splnuj URL
        disconnect();
        parse2(url);
      }
      return false;
    }
    return true;
  }

  /**
   * Extracts metadata out of header
   * 
   * @return true if it makes sense to parse body
   * @throws IOException
   */
  private boolean parseHead() throws IOException {
    // Scans head tags up to <body...> or </html>. Returns false after a frameset or a followed
    // refresh, so parse2 does not read on as body text.
    String content;
    getNextTag();
    while (!tag.startsWith("body") && !tag.equals("/html")) {
      if (DEBUG)
        System.out.println("DEBUG parseHead tag:" + tag);
      if (tag.equals("title"))
        extractTitle();
      else if (tag.startsWith("meta")) {
        content = getMetaContent();
        if (content != null) {
          if (tag.indexOf("description") != -1)// description nebo DESCRIPTION
            description = content.toLowerCase();
          else if (tag.indexOf("keywords") != -1)
            keywords = content.toLowerCase();
          else if (tag.indexOf("refresh") != -1)
            return redirectURL(content);
        }
      } else if (tag.startsWith("frameset")) {
        parseFrames();
        return false;
      }
      getNextTag();
    }
    return !tag.equals("/html");
  }

  /**
   * Parsuje odkazy HTML v sadach
   * 
   * @throws IOException
   */
  protected void parseFrames() throws IOException {
    if (DEBUG)
      System.out.println("DEBUG parseFrames");
    getNextTag();
    while (!tag.equals("/html")) {
      // The trailing space skips <frameset> and bare <frame>. Frame links are collected whatever
      // extractLinks says, without the duplicate check body links get.
      if (tag.startsWith("frame ")) {
        URL frameURL = buildLinkURL(extractLink(tagCaseSens, tag.indexOf("src")));
        if (frameURL != null)
          links.add(frameURL);
      }
      getNextTag();
    }
    frames = true;
  }

  /**
   * Extracts plain text from the HTML page
   * 
   * @throws IOException
   */
  private void parseBody() throws IOException {
    // ukoncovaci tag musi byt /html a ne jen /body
    // nektere body tagy nemaji tagy uzaviraci (<li> pro sestaveni seznamu)
    // parseHead stops on the body tag, so text scanning starts right after it.
    while (!tag.equals("/html")) {
      parseText();
      parseBodyTag();
    }
  }

  /**
   * Reads links an other meta-data from within HTML body
   * 
   * @throws IOException
   */
  private void parseBodyTag() throws IOException {
    // The space after "a" leaves out tags such as <abbr> and <area>. Duplicate links are dropped
    // through links.contains.
    if (tag.startsWith("a ") && extractLinks) {
      URL lLink = getLocalLink();
      if (lLink != null && !links.contains(lLink))
        links.add(lLink);
    }
    // Each tag ends the current text with one newline unless a separator was just written.
    if (prevCh != ' ') {
      textBuf.append('\n');
      prevCh = ' ';
    }
  }

  /**
   * Reads plain text within HTML body
   * 
   * @throws IOException
   */
  private void parseText() throws IOException {
    // Letters and digits are copied; every other character, and each whole entity, becomes at most
    // one space in a row.
    StringBuffer tagBuf = new StringBuffer();
    while (((ch = in.read()) != '<') && (ch != -1)) {
      skipSpecialChars();
      if (ch == '<')
        break;
      if (!Character.isLetterOrDigit((char) ch)) {
        if (prevCh != ' ') {
          textBuf.append(' ');
          prevCh = ' ';
        }
      } else {
        textBuf.append((char) ch);
        prevCh = ch;
      }
    }

    // isComment consumes one or two characters after '<'; when it returns false, ch holds the last
    // of them and is the first character kept in tagBuf, while '<' never is.
    if (isComment()) {
      skipComment();
      // After a comment, text scanning resumes, appending to the same textBuf, and reads the
      // next tag.
      parseText();
      return;
    }

    while ((ch != '>') && (ch != -1)) {
      tagBuf.append((char) ch);
      ch = in.read();
    }
    if (ch == -1) {
      tag = "/html";
    } else {
      tagCaseSens = tagBuf.toString();
      tag = tagCaseSens.toLowerCase();
    }
  }

  /**
   * Retrieves next tag
   * 
   * @return
   * @throws IOException
   */
  private String getNextTag() throws IOException {
    StringBuffer tagBuf = new StringBuffer();
    while ((ch != '<') && (ch != -1))
      ch = in.read();

    if (isComment()) {
      skipComment();
      return getNextTag();
    }

    while ((ch != '>') && (ch != -1)) {
      tagBuf.append((char) ch);
      ch = in.read();
    }
    // End of input is reported as the tag "/html" so every caller's loop stops.
    if (ch == -1) {
      tag = "/html";
      tagCaseSens = "/html";
    } else {
      tagCaseSens = tagBuf.toString();
      tag = tagCaseSens.toLowerCase();
    }
    return tag;
  }

  /**
   * Reads the beginning of HTML comment
   * 
   * @return
   * @throws IOException
   */
  private boolean isComment() throws IOException {
    /* <!-- ted cte se komentar */
    if ((ch = in.read()) == '!') {
      // Only "<!-" is checked, so the first dash alone marks a comment.
      if ((ch = in.read()) == '-') {
        return true;
      } else
        return false;
    }
    return false;
  }

  /**
   * Skips the HTML comment
   * 
   * @throws IOException
   */
  private void skipComment() throws IOException {
    // Stops at the first '-' directly followed by '>', leaving ch at '>'; "<!-- a -->" ends at its
    // final "->". An unterminated comment runs to end of input.
    while (ch != -1) {
      if (ch != '-') {
        ch = in.read();
        continue;
      }
      if ((ch = in.read()) == '>') {
        break;
      }
    }
  }

  /**
   * Skips &nbsp and &gt
   * 
   * @throws IOException
   */
  private void skipSpecialChars() throws IOException {
    // The whole entity, e.g. "&nbsp;" or "&#127;", becomes one space; reading stops at ';', a
    // space, '<' or end of input. A '<' is kept, as it starts a tag.
    if (ch == '&') {
      /*
       * Characters may be entered into a document using a numeric or named character
       * entity. An entity begins with an ampersand (&) and ends with a semicolon (;).
       * Numeric entity formats are: for decimal: &#n0;, for example &#127; for
       * hexadecimal: &#XHHHH;, for example &#x7f; &nbsp je mezera &gt je spec. znak konce
       * tagu <
       */

      while (ch != ' ' && ch != ';' && ch != '<' && ch != -1) {
        ch = in.read();
      }
      if (ch != '<')
        ch = ' ';
    }
  }

  /**
   * Extracts content from META tag
   * 
   * @return
   */
  private String getMetaContent() {
    String contentStr = null;
    // Only a double-quoted value is taken: content="Hifi, Audio" gives "Hifi, Audio"; an empty
    // value gives null.
    int contentLocation = tag.indexOf("content");

    if (contentLocation != -1) {
      int openBracket = tagCaseSens.indexOf('"', contentLocation);
      if (openBracket != -1) {
        int closeBracket = tagCaseSens.indexOf('"', openBracket + 1);
        if (closeBracket > openBracket + 1) {
          contentStr = tagCaseSens.substring(openBracket + 1, closeBracket);
        }
      }
    }
    if (DEBUG)
      System.out.println("MetaContent: " + contentStr);
    return contentStr;
  }

  /**
   * Extracts title from HTML document
   * 
   * @throws IOException
   */
  private void extractTitle() throws IOException {
    // Raw characters up to the next '<' form the title, entities undecoded; ch stays on '<' so the
    // next getNextTag starts at that tag.
    ch = in.read();
    while (ch != '<' && ch != -1) {
      titleBuf.append((char) ch);
      ch = in.read();
    }
    if (DEBUG) {
      System.out.println("Title: " + titleBuf.toString());
    }
  }

  /**
   * Returns the local link reference
   * 
   * @return
   */
  private URL getLocalLink() {
    return buildLinkURL(extractLink(tagCaseSens, tag.indexOf("href")));
  }

  /**
   * Extracts actual link reference from the tag text
   * 
   * @param inStr
   * @param loc
   * @return
   */
  protected String extractLink(String inStr, int loc) {
    // Takes the value after the first '=' past loc: quoted, e.g. href="news/a.html" or
    // href='news/a.html' gives news/a.html, or unquoted up to the next space. loc -1, an empty
    // quoted value, or running past the end of inStr gives null.
    String lLink = null;

    try {
      if (loc != -1) {
        // skip initial space after '='
        int left = inStr.indexOf('=', loc + 1) + 1;

        while (inStr.charAt(left) == ' ')
          left++;
        char quote = inStr.charAt(left);
        if (quote != '"' && quote != '\'') {
          int right = inStr.indexOf(' ', left + 1);
          if (right == -1)
            right = inStr.length();
          lLink = inStr.substring(left, right);
        } else {
          int right = inStr.indexOf(quote, left + 1);
          if (right > left + 1) {
            lLink = inStr.substring(left + 1, right);
          }
        }
        if (DEBUG)
          System.out.println(("Extracted link: " + lLink));
      }
    } catch (RuntimeException e) {
      lLink = null;
    }
    return lLink;
  }

  /**
   * Canonizes the URL
   * 
   * @param link
   * @return
   */
  private URL buildLinkURL(String link) {
    URL lLink = null;
    String hostStr = url.getAuthority(); // méno serveru a port
    String protoStr = url.getProtocol() + "://";
    String pathStr = url.getPath(); // adresáø
    try {
      // reference file
      if (link == null || link.startsWith("ftp:") || link.startsWith("mailto:")
          || link.startsWith("javascript:")) // Javascript defintion
        return null;

      int s = link.lastIndexOf('#'); // preskocime spec. navazovaci tagy webovych stranek
      if (s != -1) {
        link = link.substring(0, s);
      }

      // An empty path is taken as the root "/".
      if (!hostStr.endsWith("/") && pathStr.length() == 0)
        pathStr = "/";

      // hledam posledni vyskyt lomitka
      int index = pathStr.lastIndexOf('/');
      if (index != -1) {
        pathStr = pathStr.substring(0, index + 1);
      }

      if (link.startsWith(pathStr)) { // relativne k webroot
        lLink = new URL(protoStr + hostStr + link);
      } else if (link.startsWith("http://")
          || link.startsWith("https://")) { // pokud je uvedene URL v odkazu
        if (link.startsWith(protoStr + hostStr + pathStr)) {
          lLink = new URL(link);
        }
      } else if (!link.startsWith("/")) { // pokud zacina lomitkem, jedna se o vstupni
        // soubor
        lLink = new URL(protoStr + hostStr + pathStr + link);
      }
    } catch (MalformedURLException e) {
      if (DEBUG)
        System.err.println("Malformed URL");
      return null;
    }
    if (DEBUG && lLink != null) {
      System.out.println("DEBUG buildLinkURL:" + lLink.toString());
    }

    if ((lLink != null) && !lLink.equals(url))
      return lLink;
    else
      return null;
  }

  /**
   * Returns the collected links to other documents
   * 
   * @return
   */
  public Collection getLinks() {
    return links;
  }

  public static void main(String args[]) {
    try {
      URL url = new URL("http://www.highendaudio.com");
      HTMLparser lparser = new HTMLparser();
      boolean parsingSuccess = lparser.parse(url);
      if (!parsingSuccess) {
        System.out.println("Parsing unsuccesful!");
        return;
      }
      System.out.println(lparser.getText());
      System.out.println(lparser.getTitle());
      System.out.println(lparser.getKeywords());
      System.out.println(lparser.getDescription());
      System.out.println(url.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
