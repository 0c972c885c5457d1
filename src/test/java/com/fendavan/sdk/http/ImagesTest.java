/*
 * Loads BackendStub images through ImageDownloadManager, RokoImageLoader with DiskCache and a
 * RecyclerView, and RequestExecutorFragment, and also uses DiskCache directly. Each load is
 * awaited by polling until the view has a drawable. Leak checks count this process's open
 * descriptors in /proc/self/fd before and after a run of loads, allowing fewer than 10 new ones,
 * so one descriptor left open per load would fail the check.
 */
package com.fendavan.sdk.http;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.http.imageloader.DiskCache;
import com.fendavan.sdk.http.imageloader.RequestExecutorFragment;
import com.fendavan.sdk.http.imageloader.RokoImageLoader;
import com.fendavan.stubs.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest extends SdkTestCase {

    /**
     * Created lazily by activity() and shared by all the views of one test.
     */
    private Activity activity;

    @Test
    public void imageDownloadManagerLoadsImagesIntoViews() throws Exception {
        ImageView red = view();
        ImageView gif = view();
        ImageDownloadManager manager = new ImageDownloadManager();
        manager.loadImage(BackendStub.url() + "/images/red.png", red);
        manager.loadImage(BackendStub.url() + "/images/blink.gif", gif);
        awaitImage(red);
        awaitImage(gif);
        // red.png decodes to a bitmap 8 pixels wide.
        assertEquals(8, ((BitmapDrawable) red.getDrawable()).getBitmap().getWidth());
        // Downloads leave no connection open.
        int open = openFiles();
        // The query n=i makes each of the 20 URLs distinct.
        for (int i = 0; i < 20; i++) {
            ImageView more = view();
            manager.loadImage(BackendStub.url() + "/images/blue.png?n=" + i, more);
            awaitImage(more);
        }
        assertTrue(openFiles() - open < 10);
    }

    @Test
    public void rokoImageLoaderDownloadsThenServesFromTheDiskCache() throws Exception {
        // Calling activity() here creates the activity before the next statement uses the activity
        // field directly.
        RecyclerView list = new RecyclerView(activity());
        ImageView red = view();
        RokoImageLoader.with(activity).cache(DiskCache.getInstance()).withRecyclerView(list)
                .load(BackendStub.url() + "/images/red.png").into(red);
        // The loader adds a RequestExecutorFragment to the activity under its TAG.
        assertNotNull(activity.getFragmentManager().findFragmentByTag(RequestExecutorFragment.TAG));
        awaitImage(red);
        // Once a load has measured the views, a loaded image is on disk under the same key.
        ImageView green = view();
        String url = BackendStub.url() + "/images/green.png";
        RokoImageLoader.with(activity).cache(DiskCache.getInstance()).withRecyclerView(list).load(url).into(green);
        awaitImage(green);
        ImageView again = view();
        // The third load of the same URL finds it on disk and sets the drawable at once, so it is
        // asserted without await.
        RokoImageLoader.with(activity).cache(DiskCache.getInstance()).withRecyclerView(list).load(url).into(again);
        assertNotNull("set at once from the disk cache", again.getDrawable());
        // A view outside a list gets its download too, and downloads leave no connection open.
        int open = openFiles();
        for (int i = 0; i < 10; i++) {
            ImageView alone = view();
            // Loads without a cache or a list, into a view outside any list.
            RokoImageLoader.with(activity).load(BackendStub.url() + "/images/gray.png?n=" + i).into(alone);
            awaitImage(alone);
        }
        assertTrue(openFiles() - open < 10);
    }

    @Test
    public void requestExecutorFragmentLoadsIntoTheViewWithThatId() throws Exception {
        ImageView blue = view();
        blue.setId(View.generateViewId());
        // The view is made the content so the fragment can find it in the activity by its id.
        activity.setContentView(blue);
        RequestExecutorFragment fragment = new RequestExecutorFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, RequestExecutorFragment.TAG).commit();
        // Runs the commit at once, so the fragment is attached before sendRequest.
        activity.getFragmentManager().executePendingTransactions();
        fragment.sendRequest(new URL(BackendStub.url() + "/images/blue.png"), blue.getId());
        awaitImage(blue);
    }

    @Test
    public void diskCacheKeepsDataAndInfoPerKey() throws Exception {
        DiskCache cache = DiskCache.getInstance();
        String key = "key-" + UUID.randomUUID();
        // A missing key: contains is false and read throws IOException.
        assertFalse(cache.contains(key));
        try {
            cache.read(key);
            fail();
        } catch (IOException expected) {
        }
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("type", "text");
        // The info map is stored next to the data and read back by readInfo.
        cache.write(key, new ByteArrayInputStream("first".getBytes("UTF-8")), info);
        assertTrue(cache.contains(key));
        assertEquals("first", text(cache.read(key)));
        assertEquals("text", cache.readInfo(key).get("type"));

        // Writing and reading entries leaves no file open but the stream handed out.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        int open = openFiles();
        for (int i = 0; i < 20; i++) {
            cache.write(key + i, new ByteArrayInputStream("more".getBytes("UTF-8")), info);
            // The Bitmap overload is written with null info.
            cache.write(key + "b" + i, bitmap, null);
            // Only the stream read hands out needs closing, and it is closed here; readInfo hands
            // out no stream.
            cache.read(key + i).close();
            cache.readInfo(key + "b" + i);
        }
        assertTrue(openFiles() - open < 10);
    }

    private static int openFiles() {
        // Each entry of /proc/self/fd is a descriptor this process has open.
        return new File("/proc/self/fd").list().length;
    }

    private static String text(InputStream in) throws IOException {
        byte[] data = new byte[64];
        // Reads once into 64 bytes, enough for the short test strings.
        return new String(data, 0, in.read(data), "UTF-8");
    }

    private Activity activity() {
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        return activity;
    }

    private ImageView view() {
        return new ImageView(activity());
    }

    private static void awaitImage(final ImageView view) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view has no drawable until the image has been set.
                return view.getDrawable() != null;
            }
        });
    }
}
