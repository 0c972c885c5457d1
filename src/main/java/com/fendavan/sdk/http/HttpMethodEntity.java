/*
 * Describes one annotated interface method as ProxyHttpClient parsed it: HTTP verb and path, which
 * argument positions fill which path placeholders, which argument is the body, and the success and
 * failure classes taken from a Call return type.
 */
package com.fendavan.sdk.http;

import android.util.SparseArray;

import com.fendavan.sdk.http.request.RequestMethod;

public class HttpMethodEntity {

    private RequestMethod method;
    private String path;
    private Class failureResponseClass;
    private Class successResponseClass;
    /**
     * Maps argument position to placeholder name, for example 0 to "id" for a path containing
     * {id}.
     */
    private SparseArray<String> pathPartsForReplacing = new SparseArray<String>();
    private int bodyArgIndex = -1;

    public void addPathRelation(int argPosition, String pathPart) {
        pathPartsForReplacing.put(argPosition, pathPart);
    }

    public String getPathPartByIndex(int argPosition) {
        return pathPartsForReplacing.get(argPosition);
    }

    /**
     * Valid only once a verb annotation was found; the proxy sends nothing for an invalid entity.
     */
    public boolean isValid() {
        return method != null;
    }

    /**
     * Both classes are set only when the method returns Call<S, F>; this decides whether the proxy
     * returns the Call and builds a ResponseCallback.
     */
    public boolean withCallback() {
        return failureResponseClass != null && successResponseClass != null;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public void setMethod(RequestMethod method) {
        this.method = method;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Class getFailureResponseClass() {
        return failureResponseClass;
    }

    public void setFailureResponseClass(Class failureResponseClass) {
        this.failureResponseClass = failureResponseClass;
    }

    public Class getSuccessResponseClass() {
        return successResponseClass;
    }

    public void setSuccessResponseClass(Class successResponseClass) {
        this.successResponseClass = successResponseClass;
    }

    public int getBodyArgIndex() {
        return bodyArgIndex;
    }

    public void setBodyArgIndex(int bodyArgIndex) {
        this.bodyArgIndex = bodyArgIndex;
    }

    public boolean hasBody() {
        return bodyArgIndex != -1;
    }
}
