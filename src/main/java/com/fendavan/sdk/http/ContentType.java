/*
 * Enumerates request content types, each carrying the MIME string returned by
 * getContentTypeString.
 */
package com.fendavan.sdk.http;

public enum ContentType {

    APPLICATION_JSON("application/json");

    private String contentTypeString;

    ContentType(String contentTypeString) {
        this.contentTypeString = contentTypeString;
    }

    public String getContentTypeString() {
        return contentTypeString;
    }
}
