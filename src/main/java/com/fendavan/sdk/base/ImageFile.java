/*
 * Wraps a single IconFile reference and does not implement Serializable.
 */
package com.fendavan.sdk.base;

public class ImageFile {
    public IconFile file;
}
