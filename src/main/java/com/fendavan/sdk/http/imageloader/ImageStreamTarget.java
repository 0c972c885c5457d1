/*
 * Receives image data as an InputStream tagged with its source URL, and exposes a URL property and
 * a placeholder resource setter.
 */
package com.fendavan.sdk.http.imageloader;

import java.io.InputStream;

public interface ImageStreamTarget {

    void setUrl(String url);

    String getUrl();

    void setImageStream(InputStream is, String url);

    void setPlaceholder(int resourceId);
}
