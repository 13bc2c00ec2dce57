/*
 * Stand-in for the Google Web APIs search result (see GoogleSearch): the pages found.
 */
package com.google.soap.search;

public class GoogleSearchResult {

    private final GoogleSearchResultElement[] elements;

    GoogleSearchResult(GoogleSearchResultElement[] elements) {
        this.elements = elements;
    }

    public GoogleSearchResultElement[] getResultElements() {
        return elements;
    }
}
