/*
 * Fetches an image from a URL on a background executor, downsamples it to about the screen width,
 * and sets it on an ImageView on the main thread. doInBackground first checks the shared
 * InMemoryImageCache when Settings.cacheImageInMemory allows, then downloads twice: once to read
 * the dimensions and once to decode the scaled bitmap, which it then caches. Any exception is
 * logged and leaves the result null, which onPostExecute skips.
 */
package com.fendavan.sdk.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fendavan.sdk.rokomobi.Settings;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, String, Bitmap> {

    private String TAG = DownloadImageTask.class.getSimpleName();
    private ImageView imageView;
    private int height = 160;
    /**
     * Fallback target width in pixels, replaced by the display width when the view has a Context.
     */
    private int width = 160;
    //width limits the amount of down sampling while reading the image object to avoid memory overload.
    private InMemoryImageCache imageCache;

    public DownloadImageTask(ImageView imageView, InMemoryImageCache imageCache) {
        this.imageView = imageView;
        DisplayMetrics metrics = new DisplayMetrics();
        if (imageView.getContext() != null) {
            WindowManager wm = (WindowManager) imageView.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
        }
        this.imageCache = imageCache;
    }

    /**
     * Doubles the factor while the sampled width still exceeds the target. Example: outWidth 4000
     * and width 1080 give 4000, then 2000, then 1000, so 4 is returned; an image already narrower
     * than width returns 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options) {
        int inSampleSize = 1;
        int sampleWidth = options.outWidth;
        while (sampleWidth / inSampleSize > width) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // this is executed on the main thread after the process is over
        // update your UI here
        if (imageView != null && result != null) {
            imageView.setImageBitmap(result);
        }
    }

    @Override
    protected Bitmap doInBackground(String... url) {
        Bitmap image = null;
        boolean imageSet = false;
        // Only the first URL is used; a cache hit skips the network entirely.
        if (imageCache != null && Settings.cacheImageInMemory && imageCache.getFromCache(url[0]) != null) {
            image = imageCache.getFromCache(url[0]);
            imageSet = true;
        }
        if (!imageSet) {
            try {
                InputStream is = new URL(url[0]).openStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bounds-only decode fills outWidth without allocating pixels; it consumes the
                // stream, so a second connection is opened for the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                is.close();
                is = new URL(url[0]).openStream();
                options.inJustDecodeBounds = false;
                // Must follow the bounds pass, since it reads options.outWidth.
                options.inSampleSize = calculateInSampleSize(options);
                image = BitmapFactory.decodeStream(is, null, options);
                is.close();
                // cache the downloaded image.
                if (Settings.cacheImageInMemory && imageCache != null) {
                    imageCache.addInCache(url[0], image);
                }
            } catch (Exception ex) {
                Log.e(TAG, "Error " + ex.getMessage());
            }
        }
        return image;
    }
}
