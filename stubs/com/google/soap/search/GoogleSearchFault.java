/*
 * Stand-in for the fault of the Google Web APIs search service (see GoogleSearch): why a search
 * failed.
 */
package com.google.soap.search;

public class GoogleSearchFault extends Exception {

    public GoogleSearchFault(String message) {
        super(message);
    }
}
