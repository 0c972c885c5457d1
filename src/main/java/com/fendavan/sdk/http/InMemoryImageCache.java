package com.fendavan.sdk.http;

import android.graphics.Bitmap;
import android.util.LruCache;

public class InMemoryImageCache {

    private static final String TAG = InMemoryImageCache.class.getSimpleName();
    /**
     * Heap limit in KB. For example, 256 MB gives 262144 KB and therefore a 32768 KB cache.
     */
    private int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
    // Use 1/8th of the available memory for this memory cache.
    private int cacheSize = maxSize / 8;
    private LruCache<String, Bitmap> mMemoryCache;

    public InMemoryImageCache() {
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * First write wins: an existing entry for the key is never replaced.
     */
    public void addInCache(String key, Bitmap value) {
        if (getFromCache(key) == null) {
            mMemoryCache.put(key, value);
        }
    }

    public Bitmap getFromCache(String key) {
        return mMemoryCache.get(key);
    }
}
