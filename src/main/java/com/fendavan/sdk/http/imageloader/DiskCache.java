/*
 * Keeps downloaded data on disk in a DiskLruCache where each entry holds two values: index 0 is a
 * JSON metadata map and index 1 is the payload bytes. initCache must run once before getInstance,
 * and both the instance and the LRU cache are static, so one cache is shared. Every public method
 * passes the key through Util.SHA1 before touching the LRU cache, so callers use raw keys such as
 * URL strings and all methods agree on the stored key.
 */
package com.fendavan.sdk.http.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fendavan.sdk.json.Json;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class DiskCache implements Cache{

    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes; once the total exceeds this, DiskLruCache evicts the
     * least recently used entries.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 100; // 100 MB
    public static final String TAG = "DiskCache";
    private File diskCacheDir;
    /**
     * Static, so every caller shares it; only the constructor assigns it, and initCache calls the
     * constructor only while instance is null.
     */
    private static DiskLruCache diskLruCache;
    private static DiskCache instance;

    private DiskCache(Context context, String uniqueName) throws IOException {
        diskCacheDir = getDiskCacheDir(context, uniqueName);
        // App version 0 and two values per entry, matching the metadata-then-payload layout that
        // every read and write below relies on.
        diskLruCache = DiskLruCache.open(diskCacheDir, 0, 2, DISK_CACHE_SIZE);
    }

    /**
     * Creates the cache once; later calls leave the first instance in place, even with a different
     * uniqueName. An IOException from opening becomes an IllegalStateException carrying only its
     * message.
     */
    public static void initCache(Context context, String uniqueName) {
        if(DiskCache.instance == null){
            try {
                DiskCache.instance = new DiskCache(context, uniqueName);
            } catch (IOException ex) {
                throw new IllegalStateException(ex.getMessage());
            }
        }
    }

    /**
     * Precondition: initCache must have succeeded first, otherwise this throws
     * IllegalStateException.
     */
    public static DiskCache getInstance() {
        if(DiskCache.instance == null){
            throw new IllegalStateException("Disk cache is not initialized");
        }
        return instance;
    }

    /**
     * Puts the cache in a subdirectory named uniqueName under the app's internal files directory,
     * and creates it when absent.
     */
    private File getDiskCacheDir(Context context, String uniqueName) {
        File file = new File(context.getFilesDir().getPath() +
                File.separator + uniqueName);

        if(!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * Returns the payload stream at index 1. A missing entry throws an IOException with no
     * message, and sendRequest(URL, int, Cache) treats that as a cache miss.
     */
    @Override
    public InputStream read(String key) throws IOException {
        key = Util.SHA1(key);
        DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
        if(snapshot != null) {
            // The caller closes the data stream; the metadata stream is not read here.
            snapshot.getInputStream(0).close();
            return snapshot.getInputStream(1);
        }

        throw new IOException();
    }

    /**
     * Parses the index-0 string back into a Map through Json. The snapshot is closed in finally
     * whether or not parsing succeeds, and a missing entry throws IOException.
     */
    @Override
    public Map readInfo(String key) throws IOException {
        key = Util.SHA1(key);
        DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
        if(snapshot != null) {
            try {
                return Json.from(snapshot.getString(0)).asMap();
            } finally {
                snapshot.close();
            }
        }
        throw new IOException();
    }

    /**
     * Stores the stream with an empty metadata map.
     */
    @Override
    public void write(String key, InputStream is) {
        write(key, is, null);
    }

    public void write(String key, InputStream is, HashMap info) {
        // A null info becomes an empty map, so index 0 always holds a JSON object.
        if(info == null)info = new HashMap();
        key = Util.SHA1(key);
        DiskLruCache.Editor editor = null;
        try {
            editor = diskLruCache.edit(key);
            // DiskLruCache.edit returns null while the same entry is already being edited; in that
            // case nothing is written.
            if (editor != null) {
                editor.set(0, Json.serialize(info));
                OutputStream os = editor.newOutputStream(1);
                byte[] buf = new byte[1024];
                int len;
                // Stops on 0 or -1; the input stream is not closed here, the entry's stream is.
                try {
                    while((len = is.read(buf)) > 0){
                        os.write(buf, 0, len);
                    }
                } finally {
                    os.close();
                }
                // Commits only after the output stream is closed, so the entry becomes readable
                // complete.
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if(editor != null)
                    editor.abort();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Opening and then closing a snapshot serves as the existence test, and an IOException from
     * get counts as absent. Misses are logged at error level with both the raw and the hashed key.
     */
    @Override
    public boolean contains(String rawKey) {
        String key = Util.SHA1(rawKey);
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskLruCache.get(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(snapshot != null) {
            snapshot.close();
            return true;
        }
        Log.e(TAG, rawKey + " " + key);
        return false;

    }

    /**
     * Delegates with null metadata, which becomes an empty map.
     */
    @Override
    public void write(String key, Bitmap bitmap, BitmapFactory.Options options) {
        write(key, bitmap, options, null);
    }

    @Override
    public void write(String key, Bitmap bitmap, BitmapFactory.Options options, HashMap info) {
        if(info == null)info = new HashMap();
        key = Util.SHA1(key);
        DiskLruCache.Editor editor = null;
        try {
            editor = diskLruCache.edit(key);
            editor.set(0, Json.serialize(info));
            OutputStream os = editor.newOutputStream(1);
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            if(options != null && options.outMimeType != null && options.outMimeType.contains("png")){
                compressFormat = Bitmap.CompressFormat.PNG;
            }
            bitmap.compress(compressFormat, 100, os);
            os.close();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if(editor != null)
                    editor.abort();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
}
