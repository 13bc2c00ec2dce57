/*
 * Stand-in for the directory category of a Google Web APIs search result (see GoogleSearch):
 * its full name, empty for a page with none.
 */
package com.google.soap.search;

public class GoogleSearchDirectoryCategory {

    private final String fullViewableName;

    GoogleSearchDirectoryCategory(String fullViewableName) {
        this.fullViewableName = fullViewableName;
    }

    public String getFullViewableName() {
        return fullViewableName;
    }
}
