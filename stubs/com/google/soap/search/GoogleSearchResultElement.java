/*
 * Stand-in for one page of a Google Web APIs search result (see GoogleSearch): its URL and its
 * directory category.
 */
package com.google.soap.search;

public class GoogleSearchResultElement {

    private final String url;
    private final GoogleSearchDirectoryCategory category;

    GoogleSearchResultElement(String url, String category) {
        this.url = url;
        this.category = new GoogleSearchDirectoryCategory(category);
    }

    public String getURL() {
        return url;
    }

    public GoogleSearchDirectoryCategory getDirectoryCategory() {
        return category;
    }
}
