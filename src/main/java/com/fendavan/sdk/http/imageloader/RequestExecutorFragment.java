/*
 * Downloads images with RokoHttp, decodes them with optional downsampling and optional disk
 * caching, and delivers them to an ImageView, to an ImageStreamTarget, or to a view found by id in
 * the host Activity. The shared fields carry state between calls. reqWidth and reqHeight hold the
 * last measured size, which cache keys and sampling both use. scrollListeners records row
 * visibility per RecyclerView. imageSetters queues bitmaps that arrive with no Activity attached
 * until onActivityCreated applies them. Downloads run through ThreadUtils on background threads,
 * and most view updates are posted to the UI thread.
 */
package com.fendavan.sdk.http.imageloader;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.ResponseStream;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.http.request.RequestMethod;
import com.fendavan.sdk.tools.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestExecutorFragment extends Fragment {

    public static final String TAG = "RequestExecutorFragment";
    private static final String LIFECYCLE_TAG = "FragmentLifecycle";
    /**
     * Copy-on-write because setBitmap may append while onActivityCreated iterates; that iteration
     * sees a snapshot.
     */
    public List<ImageSetter> imageSetters = new CopyOnWriteArrayList<>();
    /**
     * Shared by every request: initReqParams writes them, and cache-key building and calculateSize
     * read them, so a request may use the size last stored by another one.
     */
    private int reqHeight;
    private int reqWidth;
    /**
     * Weak keys let a discarded RecyclerView drop its entry; the map is synchronized because
     * background tasks read it.
     */
    private Map<RecyclerView, RecyclerViewScrollListener> scrollListeners = Collections.synchronizedMap(new WeakHashMap<RecyclerView, RecyclerViewScrollListener>());

    private Map<ImageView, SetIntoImageViewOperation> operationsMap = new WeakHashMap<>();

    /**
     * Retained, so the queued setters and scroll listeners outlive the Activity being recreated.
     */
    public RequestExecutorFragment() {
        setRetainInstance(true);
    }



    /**
     * Clearing the drawable first keeps a recycled view from showing its previous image while the
     * new one loads.
     */
    public void sendRequest(final URL url, ImageView v, final Cache diskCache, final RecyclerView recycler, final int position) {
        v.setImageDrawable(null);
        registerRecyclerViewScrollListener(recycler);
        sendRequestInternal(url, v, diskCache, recycler, position);
    }

    /**
     * Adds at most one RecyclerViewScrollListener per RecyclerView. A null recycler means the view
     * is not in a list, so the visibility checks are skipped.
     */
    private void registerRecyclerViewScrollListener(final RecyclerView recycler) {
        if(recycler != null && !scrollListeners.containsKey(recycler)) {
            scrollListeners.put(recycler, new RecyclerViewScrollListener());
            recycler.addOnScrollListener(scrollListeners.get(recycler));
        }
    }

    /**
     * The cache key is the plain URL string, unlike the ImageView path, which prefixes the size.
     * On a hit the stream is read on the calling thread and delivered on the UI thread; on a miss
     * the download runs in the background.
     */
    public void sendRequest(final URL url,
                            final ImageStreamTarget target,
                            final Cache diskCache,
                            final RecyclerView recycler,
                            final int position) {
        String key = url.toString();
        registerRecyclerViewScrollListener(recycler);

        if(useCache(diskCache) && diskCache.contains(key)) {
            try {
                final InputStream is = diskCache.read(key);
                final Runnable imageTask = new Runnable() {
                    @Override
                    public void run() {
                        // && binds tighter than ||, so this reads: recycler == null || (listener
                        // registered && position visible).
                        if(recycler == null || scrollListeners.containsKey(recycler) && scrollListeners.get(recycler).isVisible(position)) {
                            target.setImageStream(is, key);
                        } else {
                            Log.e(TAG, "hidden " + key);
                        }
                    }
                };

                if(recycler == null || scrollListeners.containsKey(recycler) && scrollListeners.get(recycler).isVisible(position)){
                    ThreadUtils.runOnUiThread(imageTask);
                } else {
                    // A row that is not yet visible gets one more check 100 ms later, and if it is
                    // still hidden the task only logs.
                    ThreadUtils.runOnUiThreadWithDelay(imageTask, 100);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        } else {
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "sendRequest " + key);
                    ResponseStream responseStream = RokoHttp.getStream(
                            new Request(url.toString()));

                    // A failed download is dropped without notifying the target.
                    if(responseStream.hasError())return;

                    InputStream is = responseStream.getInputStream();
                    // When caching, the response is written first and then re-read, so the target
                    // receives the stored copy; if the re-read fails, is keeps the response
                    // stream.
                    if(useCache(diskCache)) {
                        diskCache.write(key, responseStream.getInputStream());
                        try {
                            is = diskCache.read(key);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Hidden rows get refreshed through the adapter instead of receiving the stream
                    if(recycler != null && (!scrollListeners.containsKey(recycler) || !scrollListeners.get(recycler).isVisible(position))) {
                        // The rebind is posted to the UI thread, and when a cache is used it will
                        // find the entry already stored.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recycler.getAdapter().notifyItemChanged(position);
                            }
                        });
                    } else {
                        // Targets outside a list, or in visible rows, receive the stream directly
                        // on this background thread.
                        target.setImageStream(is, key);
                    }
                }
            });
        }

    }

    /**
     * A null Cache turns caching off everywhere this helper is consulted.
     */
    private boolean useCache(Cache diskCache) {
        return diskCache != null;
    }

    private void sendRequestInternal(final URL url,
                                     final ImageView imageView,
                                     final Cache diskCache,
                                     final RecyclerView recycler,
                                     final int position){
        // The two ints are added before concatenation: height 300 and width 200 with URL text u
        // give the key "500u". The size is whatever was stored earlier, because this request
        // measures its view only later, in the background task.
        String key = reqHeight + reqWidth + url.toString();
        if(useCache(diskCache) && diskCache.contains(key)) {
            try {
                InputStream cached = diskCache.read(key);
                // Decoded on the calling thread without sampling, because the bitmap was already
                // downsampled before it was stored.
                Bitmap bitmap = BitmapFactory.decodeStream(cached);
                cached.close();
                final Runnable imageTask = new Runnable() {
                    @Override
                    public void run() {
                        if(recycler == null || scrollListeners.containsKey(recycler) && scrollListeners.get(recycler).isVisible(position)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                };

                if(recycler == null || scrollListeners.containsKey(recycler) && scrollListeners.get(recycler).isVisible(position)){
                    ThreadUtils.runOnUiThread(imageTask);
                } else {
                    ThreadUtils.runOnUiThreadWithDelay(imageTask, 100);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        } else {
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // Measuring happens before the download, so sampling uses this view's size, or
                    // the screen's size when the view is not laid out.
                    initReqParams(imageView);
                    ResponseStream responseStream = RokoHttp.getStream(
                            new Request(url.toString()));

                    if(responseStream.hasError())return;

                    try {
                        // calculateSize opens the URL a second time to read only the dimensions;
                        // the pixels come from the RokoHttp stream.
                        BitmapFactory.Options options = calculateSize(url, reqWidth, reqHeight);
                        final Bitmap bitmap = BitmapFactory.decodeStream(responseStream.getInputStream(), null, options);
                        responseStream.getInputStream().close();
                        // The bitmap is re-encoded into the cache under the size-prefixed key that
                        // was computed before measuring.
                        if(useCache(diskCache))
                            diskCache.write(key, bitmap, options);

                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A view outside a list and visible rows get the bitmap directly;
                                // hidden ones are rebound through the adapter.
                                if(recycler == null || scrollListeners.containsKey(recycler) && scrollListeners.get(recycler).isVisible(position))
                                    imageView.setImageBitmap(bitmap);
                                else {
                                    recycler.getAdapter().notifyItemChanged(position);
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Reads the view's current size. When both values are 0, as for a view not yet laid out, and
     * an Activity is attached, the full screen size is used instead, for example 1080 by 1920. A
     * null view leaves the previous values in place.
     */
    private void initReqParams(ImageView imageView) {
        if(imageView != null){
            reqHeight = imageView.getHeight(); //TODO: NON Ui THREAD!!!!
            reqWidth = imageView.getWidth();
        }

        Activity activity = getActivity();
        if(reqHeight == 0 && reqWidth == 0 && activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            reqHeight = metrics.heightPixels;
            reqWidth = metrics.widthPixels;
        }
    }

    /**
     * Uses the same screen fallback as the ImageView variant, but finds the view by id in the
     * attached Activity; with no Activity nothing changes.
     */
    private void initReqParams(int id) {
        Activity activity = getActivity();
        if(activity != null) {
            View view = activity.findViewById(id);
            if(view != null) {
                reqHeight = view.getHeight();
                reqWidth = view.getWidth();
            }
            if(reqHeight == 0 && reqWidth == 0){
                DisplayMetrics metrics = new DisplayMetrics();
                Display display = activity.getWindowManager().getDefaultDisplay();
                display.getMetrics(metrics);
                reqHeight = metrics.heightPixels;
                reqWidth = metrics.widthPixels;
            }
        }

    }

    /**
     * Downloads into the view with this id without caching. Sampling is used only when both
     * dimensions are positive; otherwise the full image is decoded. Failures are ignored.
     */
    public void sendRequest(final URL url, final int imageId) {
        initReqParams(imageId);
        RokoHttp.send(new Request(url.toString(), RequestMethod.GET), new ResponseCallback() {

            @Override
            public void success(Response response) {
                try {
                    if(reqWidth > 0 && reqHeight > 0) {
                        BitmapFactory.Options options = calculateSize(url, reqWidth, reqHeight);

                        decodeAndSetBitmap(response.getInputStream(), imageId, options);
                    } else{
                        decodeAndSetBitmap(response.getInputStream(), imageId);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(Response response) {

            }
        });
    }

    /**
     * Sets up a two-pass decode: first read only the bounds from a fresh connection, then pick an
     * integer inSampleSize. Width takes precedence: an image 2000 wide with reqWidth 500 gives 4.
     * If the width fits, an image 3000 high with reqHeight 1000 gives 3. A request dimension of 0
     * disables that axis, and the returned options decode pixels.
     */
    private BitmapFactory.Options calculateSize(URL imageUrl, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream boundsStream = imageUrl.openStream();
        BitmapFactory.decodeStream(boundsStream, null, options);
        boundsStream.close();

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (width > reqWidth && reqWidth != 0) {
            inSampleSize = width / reqWidth;
        } else if (height > reqHeight && reqHeight != 0) {
            inSampleSize = height / reqHeight;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * Cache-first load into the view with this id; diskCache must not be null. The key is built
     * before initReqParams, so it reflects the earlier size. A failed read triggers a download, a
     * decode and a store, followed by a second call to this method.
     */
    public void sendRequest(final URL url, final int imageId, final Cache diskCache) {
        final String key = reqHeight + reqWidth + url.toString();
        initReqParams(imageId);

        try {
            decodeAndSetBitmap(diskCache.read(key), imageId);
        } catch (IOException ex) {

            RokoHttp.send(new Request(url.toString(), RequestMethod.GET), new ResponseCallback() {

                @Override
                public void success(Response response) {
                    try {
                        BitmapFactory.Options options = calculateSize(url, reqWidth, reqHeight);
                        Bitmap bitmap = BitmapFactory.decodeStream(response.getInputStream(), null, options);
                        diskCache.write(key, bitmap, options);
                        sendRequest(url, imageId, diskCache);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(Response response) {

                }
            });
        }
    }

    /**
     * Full-size decode, used when no size is known and for cache data that was already sampled.
     */
    private void decodeAndSetBitmap(InputStream in, int imageId) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        setBitmap(bitmap, imageId);
    }

    private void decodeAndSetBitmap(InputStream in, int imageId, BitmapFactory.Options options) {
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        setBitmap(bitmap, imageId);
    }

    /**
     * Fades from transparent to opaque over 750 ms, slowing toward the end.
     */
    private Animation getFadeInAnimation(){
        int fadeInDuration = 750;

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(fadeInDuration);

        return fadeIn;
    }

    /**
     * With no Activity attached, the bitmap is queued as an ImageSetter for onActivityCreated.
     * Otherwise it is set on the UI thread with a fade-in, and dropped if the id no longer
     * resolves to a view.
     */
    private void setBitmap(final Bitmap bitmap, final int imageId) {
        if(getActivity() == null) {
            imageSetters.add(new ImageSetter(imageId, bitmap));
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = getActivity().findViewById(imageId);
                if(imageView == null) return;
                imageView.setAnimation(getFadeInAnimation());
                imageView.setImageBitmap(bitmap);
            }
        });

    }

    /**
     * Copies the stream until end of input and always closes it. Read errors are swallowed, so the
     * result may hold only partial data.
     */
    private ByteArrayOutputStream toByteArrayOutputStream(InputStream in){
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int buflen = 0;
            while ((buflen = in.read(buf)) != -1) {
                baos.write(buf, 0, buflen);
            }
        } catch (IOException e) {
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ex) {
            }
        }
        return baos;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The lifecycle callbacks only log, at error level, under the FragmentLifecycle tag.
        Log.e(LIFECYCLE_TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(LIFECYCLE_TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(LIFECYCLE_TAG, "onResume");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(LIFECYCLE_TAG, "onActivityCreated");
        // Applied setters are collected and removed after the loop. Because the copy-on-write list
        // iterates a snapshot, setters added in the meantime stay queued for the next call.
        List<ImageSetter> inactiveSetters = new ArrayList<>();
        for (ImageSetter imageSetter : imageSetters) {
            imageSetter.setBitmap(getActivity());
            inactiveSetters.add(imageSetter);
        }
        for (ImageSetter inactiveSetter : inactiveSetters) {
            imageSetters.remove(inactiveSetter);
        }
    }
}
