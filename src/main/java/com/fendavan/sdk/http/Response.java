/*
 * Captures an HTTP response's status code and, for JSON content, its body text, read from the
 * error or input stream depending on the status. Non-JSON bodies are left unread in the stream
 * returned by getInputStream. I/O errors are printed and leave whatever fields were already set.
 */
package com.fendavan.sdk.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

public class Response {

    private static final String APPLICATION_JSON = "application/json";
    public static final int RESPONSE_BODY_LIMIT = 1024 * 1024 * 5;

    private InputStream inputStream;

    public String body = "";
    public int code;

    public boolean hasError() {
        // Status 200 to 399 counts as success, so redirects pass; the default -1 counts as an
        // error.
        return code < 200 || code >= 400;
    }

    protected Response() {
        inputStream = new ByteArrayInputStream(new byte[0]);
        code = -1;
    }

    public Response(HttpURLConnection connection) {
        try {
            code = connection.getResponseCode();
            if (hasError()) {
                inputStream = connection.getErrorStream();
            } else {
                inputStream = connection.getInputStream();
            }
            if (inputStream != null
                    && connection.getContentType() != null
                    && connection.getContentType().toLowerCase().contains(APPLICATION_JSON)) {
                body = readBody(inputStream, RESPONSE_BODY_LIMIT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected String readBody(InputStream inputStream, int limit) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String line;
        // The limit is checked before each append and counts chars, so the body can pass 5 MiB by
        // up to one line; line breaks are dropped.
        while ((line = reader.readLine()) != null && builder.length() < limit) {
            builder.append(line);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "body: " + body + "\ncode: " + code;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public long getSize() {
        // Byte count of the body in UTF-8, so "é" counts as 2.
        return body.getBytes(Charset.forName("UTF-8")).length;
    }
}
