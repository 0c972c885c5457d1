package com.fendavan.sdk.http.request;

import com.fendavan.sdk.http.ContentType;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request as RokoHttp sends it. The headers map is never null.
 */
public class Request {

    public String url;
    public RequestMethod method;
    public Map<String, String> headers = new HashMap<String, String>();
    public ContentType contentType;
    public String body;
    /**
     * RokoHeadersApplier adds the user session only when this is true.
     */
    public boolean includeAuthHeader = true;

    public Request(String url) {
        this(url, RequestMethod.GET);
    }

    public Request(String url, RequestMethod method) {
        this(url, method, null, null, null);
    }

    /**
     * A null headers map is taken as no extra headers.
     */
    public Request(String url, RequestMethod method, Map<String, String> headers, ContentType contentType, String body) {
        this.url = url;
        this.method = method;
        if (headers != null) {
            this.headers.putAll(headers);
        }
        this.contentType = contentType;
        this.body = body;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
