/*
 * Loads an image from a URL into a GifView. A cached entry is decoded straight from the Cache;
 * otherwise the image is downloaded, stored, and decoded as a Movie when animated or as a
 * downsampled Bitmap when not. Subclasses supply the cache key and a check() that runs on the UI
 * thread just before display, which lets them reject a result that arrives late. load() does its
 * work on a background thread, while stop() cancels only an ongoing download.
 */
package com.fendavan.sdk.instabot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;

import com.fendavan.sdk.http.Call;
import com.fendavan.sdk.http.ResponseStream;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.callbacks.OnSuccessCallback;
import com.fendavan.sdk.http.imageloader.Cache;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.instabot.gif.GifView;
import com.fendavan.sdk.tools.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class LoadTask
{
    protected Request request;
    protected GifView image;
    private int imageWidth;
    private int imageHeight;
    private Cache cache;
    protected final String key;

    private Call<ResponseStream, String> responseCall;

    public LoadTask(String url, GifView image, int imageWidth, int imageHeight, Cache cache)
    {
        this.request = new Request(url);
        this.image = image;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.cache = cache;
        // buildKey runs inside this constructor, before any subclass field initialisers, so an
        // override can rely only on LoadTask's own fields, such as request.
        this.key = buildKey();
    }

    public String getKey()
    {
        return key;
    }

    protected abstract String buildKey();

    protected abstract boolean check();

    /**
     * Only the network call is stopped. Cached reads, decoding, and a call not yet started are
     * unaffected.
     */
    public void stop()
    {
        if (responseCall != null)
        {
            responseCall.stop();
        }
    }

    public void load()
    {
        ThreadUtils.runOnBackground(new Runnable()
        {
            @Override
            public void run()
            {
                if (cache.contains(key))
                {
                    try
                    {
                        Map info = cache.readInfo(key);
                        InputStream cached = cache.read(key);
                        // Only an explicit false isAnimated takes the Bitmap path; any other
                        // value, including a missing one, is decoded as a Movie.
                        if (Boolean.FALSE.equals(info.get("isAnimated")))
                        {
                            Bitmap bitmap = BitmapFactory.decodeStream(cached);
                            applyBitmap(bitmap);
                        }
                        else
                        {
                            Movie movie = Movie.decodeStream(cached);
                            applyMovie(movie);
                        }
                        cached.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    responseCall = RokoHttp.openStream(request);
                    responseCall.onSuccess(new OnSuccessCallback<ResponseStream>()
                    {
                        @Override
                        public void success(ResponseStream response)
                        {
                            // The response is written to the cache first, and every decode below
                            // reads it back from the cache, because a single stream can be read
                            // only once. A null Movie marks the image as static.
                            cache.write(key, response.getInputStream());
                            try
                            {
                                HashMap<String, Object> info = new HashMap<String, Object>();
                                InputStream cached = cache.read(key);
                                Movie movie = Movie.decodeStream(cached);
                                cached.close();
                                if (movie == null)
                                {
                                    info.put("isAnimated", false);

                                    // The size is read first; the decode then halves the image
                                    // while it still covers the view.
                                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                    bmOptions.inJustDecodeBounds = true;
                                    cached = cache.read(key);
                                    BitmapFactory.decodeStream(cached, null, bmOptions);
                                    cached.close();
                                    bmOptions.inJustDecodeBounds = false;
                                    bmOptions.inSampleSize = 1;
                                    // Example: a source of 2000x1500 for a 400x300 view. 1000x750
                                    // still covers it, so the size is 2; 500x375 covers it, so 4;
                                    // 250 < 400, so the loop stops at 4. A zero target size skips
                                    // the loop and decodes at full size.
                                    while (imageWidth > 0 && imageHeight > 0
                                            && bmOptions.outWidth / (bmOptions.inSampleSize * 2) >= imageWidth
                                            && bmOptions.outHeight / (bmOptions.inSampleSize * 2) >= imageHeight)
                                    {
                                        bmOptions.inSampleSize *= 2;
                                    }
                                    cached = cache.read(key);
                                    Bitmap bitmap = BitmapFactory.decodeStream(cached, null, bmOptions);
                                    cached.close();
                                    applyBitmap(bitmap);
                                    // The downsampled bitmap is stored with isAnimated false, so
                                    // the next load takes the cached Bitmap branch.
                                    cache.write(key, bitmap, bmOptions, info);
                                }
                                else
                                {
                                    applyMovie(movie);
                                }
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts to the UI thread and sets the bitmap only when check() still passes there; applyMovie
     * does the same for a Movie.
     */
    private void applyBitmap(final Bitmap bitmap)
    {
        ThreadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (check())
                {
                    image.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void applyMovie(final Movie movie)
    {
        ThreadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (check())
                {
                    image.setMovie(movie);
                }
            }
        });
    }
}
