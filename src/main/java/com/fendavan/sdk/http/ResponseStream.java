/*
 * Response that never reads its body, leaving the stream for getInputStream, and takes its size
 * from the Content-Length header. A missing or malformed header leaves size at 0. The shared empty
 * instance has code -1 and an empty stream.
 */
package com.fendavan.sdk.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ResponseStream extends Response {

    public static final ResponseStream EMPTY_RESPONSE_STREAM = new ResponseStream();
    public static final String CONTENT_LENGTH = "Content-Length";

    private long size = 0;

    private ResponseStream() {
        // empty
    }

    public ResponseStream(HttpURLConnection connection) {
        super(connection);
        try {
            this.size = Long.parseLong(connection.getHeaderField(CONTENT_LENGTH));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    protected String readBody(InputStream inputStream, int limit) throws IOException {
        return "";
    }
}
