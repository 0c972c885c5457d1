/*
 * Contract for a keyed store of image data. Raw streams or bitmaps go in, optionally with a
 * metadata map. They come back as a stream or as that map. contains lets a caller check for an
 * entry before read, which may throw IOException.
 */
package com.fendavan.sdk.http.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public interface Cache {

    InputStream read(String key) throws IOException;

    Map readInfo(String key) throws IOException;

    void write(String key, InputStream is);

    void write(String key, Bitmap bitmap, BitmapFactory.Options options);

    void write(String key, Bitmap bitmap, BitmapFactory.Options options, HashMap info);

    boolean contains(String key);

}
