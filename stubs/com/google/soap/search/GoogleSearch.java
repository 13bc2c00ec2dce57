/*
 * Stand-in for the client of the Google Web APIs search service, which can no longer be had.
 * Only the members CaterBook calls. It answers a "related:URL" query from a local index file named
 * by the system property "google.search.index": one line a page, its URL, a tab, and its
 * directory category (e.g. Top/Arts/Music/Styles/Jazz), or nothing after the tab when it has none.
 * The answer is the page's own line first when the index holds it, then the other lines in file
 * order, ten results at most. The key is stored, not judged.
 */
package com.google.soap.search;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoogleSearch {

    public static final String INDEX_PROPERTY = "google.search.index";
    private static final int MAX_RESULTS = 10;

    private String key;
    private String query;

    public void setKey(String key) {
        this.key = key;
    }

    public void setQueryString(String query) {
        this.query = query;
    }

    public GoogleSearchResult doSearch() throws GoogleSearchFault {
        if (query == null || !query.startsWith("related:")) {
            throw new GoogleSearchFault("Only related: queries are answered, not " + query);
        }
        String page = trimSlash(query.substring("related:".length()));
        String index = System.getProperty(INDEX_PROPERTY);
        if (index == null) {
            throw new GoogleSearchFault("No search index is set (property " + INDEX_PROPERTY + ")");
        }
        List<GoogleSearchResultElement> results = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(index))) {
            String line;
            while ((line = br.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (tab == -1) {
                    continue;
                }
                GoogleSearchResultElement e = new GoogleSearchResultElement(
                    line.substring(0, tab), line.substring(tab + 1).trim());
                if (trimSlash(e.getURL()).equals(page)) {
                    results.add(0, e);
                } else {
                    results.add(e);
                }
            }
        } catch (IOException e) {
            throw new GoogleSearchFault("The search index " + index + " cannot be read: " + e.getMessage());
        }
        if (results.size() > MAX_RESULTS) {
            results = results.subList(0, MAX_RESULTS);
        }
        return new GoogleSearchResult(results.toArray(new GoogleSearchResultElement[0]));
    }

    private static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
