/*
 * Adds a url string to the objectId inherited from BaseObject.
 */
package com.fendavan.sdk.base;

public class IconFile extends BaseObject {
    public String url;
}
