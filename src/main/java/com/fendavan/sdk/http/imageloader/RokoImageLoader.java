/*
 * Fluent builder for one image load: each with() call makes a fresh builder holding the activity,
 * an optional cache, RecyclerView and row position, and a parsed URL. into() hands all of them to
 * the headless fragment that is found or created on that activity.
 */
package com.fendavan.sdk.http.imageloader;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builder over the activity's retained RequestExecutorFragment:
 * with(activity).cache(c).withRecyclerView(r).withPosition(p).load(url).into(imageView).
 */
public class RokoImageLoader {

    private static final String TAG = "RokoImageLoader";

    private Activity activity;
    private Cache cache;
    private RecyclerView recyclerView;
    /**
     * Stays 0 when withPosition is never called.
     */
    private int position;
    private URL url;

    private RokoImageLoader(Activity activity) {
        this.activity = activity;
    }

    public static RokoImageLoader with(Activity activity) {
        return new RokoImageLoader(activity);
    }

    public RokoImageLoader cache(Cache cache) {
        this.cache = cache;
        return this;
    }

    public RokoImageLoader withRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public RokoImageLoader withPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * A malformed url is logged, and into then loads nothing.
     */
    public RokoImageLoader load(String url) {
        try {
            // Only the syntax and protocol are checked here; nothing is fetched.
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            Log.e(TAG, "bad url " + url);
            // Clearing the field matters when the builder is reused, because a good url from an
            // earlier load call would otherwise still be sent.
            this.url = null;
        }
        return this;
    }

    public void into(ImageView imageView) {
        // Without a usable url no fragment is created either.
        if (url == null) return;
        getFragment().sendRequest(url, imageView, cache, recyclerView, position);
    }

    /**
     * Adds the fragment on first use and runs the transaction at once, so the next lookup finds it.
     */
    private RequestExecutorFragment getFragment() {
        FragmentManager fm = activity.getFragmentManager();
        // The fixed tag lets every loader on the same activity share one fragment.
        RequestExecutorFragment fragment = (RequestExecutorFragment) fm.findFragmentByTag(RequestExecutorFragment.TAG);
        if (fragment == null) {
            fragment = new RequestExecutorFragment();
            fm.beginTransaction().add(fragment, RequestExecutorFragment.TAG).commit();
            fm.executePendingTransactions();
        }
        return fragment;
    }
}
