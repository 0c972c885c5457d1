/*
 * Starts DownloadImageTask instances for image URLs, using an executor and a cache that are
 * static, so every instance shares them. The cache is created by the first constructor call made
 * while Settings.cacheImageInMemory is true; while it is still null, tasks receive null and skip
 * caching.
 */
package com.fendavan.sdk.http;

import android.widget.ImageView;

import com.fendavan.sdk.rokomobi.Settings;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageDownloadManager {


    /**
     * Unbounded queue, so submitted downloads wait rather than being rejected.
     */
    private static final BlockingQueue<Runnable> sWorkQueue =
            new LinkedBlockingQueue<Runnable>();
    private static InMemoryImageCache inMemoryImageCache;

    public static Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(1, 5, 60, TimeUnit.SECONDS, sWorkQueue);

    /**
     * A threadCount above 0 replaces the static executor for every instance, not just this one. A
     * value of 0 or less keeps the current executor.
     */
    public ImageDownloadManager(int threadCount) {
        this();
        if (threadCount > 0) {
            setExecutor(Executors.newFixedThreadPool(threadCount));
        }
    }

    public ImageDownloadManager() {
        if (Settings.cacheImageInMemory && inMemoryImageCache == null) {
            inMemoryImageCache = new InMemoryImageCache();
        }
    }

    public static void setExecutor(Executor executor) {
        THREAD_POOL_EXECUTOR = executor;
    }

    public void loadImage(String url, ImageView to) {
        DownloadImageTask task = new DownloadImageTask(to, inMemoryImageCache);
        // Reads the static executor at call time, so a later setExecutor affects only later loads.
        task.executeOnExecutor(THREAD_POOL_EXECUTOR, url);
    }
}
