/*
 * Bookmark request body holding one document id, set once in the constructor.
 */
package com.prirovan.connector.sdk.datamodel.parameter;

public class BookmarkParameterInfo {
    private String document_id;

    public BookmarkParameterInfo(String documentId) {
        this.document_id = documentId;
    }
}
