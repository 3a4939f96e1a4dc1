/*
 * Result of a bookmark check: one boolean fixed by the constructor and read by isBookmarked.
 */
package com.prirovan.connector.sdk.datamodel.responses;

public class C1IsBookmarkedResponse {
    private boolean bookmarked;

    public C1IsBookmarkedResponse(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }
}
