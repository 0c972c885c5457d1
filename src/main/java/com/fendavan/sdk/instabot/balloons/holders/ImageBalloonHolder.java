/*
 * Shows one image balloon in a square GifView sized from the style repository, and loads the image
 * through a LoadTask kept in the view's tag. Rebinding to the same URL and size reuses the running
 * task; any other key stops it, clears the view and starts a fresh task backed by the disk cache.
 */
package com.fendavan.sdk.instabot.balloons.holders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fendavan.sdk.R;
import com.fendavan.sdk.http.imageloader.DiskCache;
import com.fendavan.sdk.instabot.InstabotStylesRepository;
import com.fendavan.sdk.instabot.LoadTask;
import com.fendavan.sdk.instabot.balloons.ImageBalloon;
import com.fendavan.sdk.instabot.gif.GifView;

import java.lang.ref.WeakReference;

public class ImageBalloonHolder extends BalloonHolder<ImageBalloon> {

    private GifView imageView;
    private int width, height;
    private WeakReference<RecyclerView> recycler;
    private WeakReference<Activity> activity;

    public ImageBalloonHolder(View itemView, InstabotStylesRepository stylesRepo, WeakReference<Activity> activity, WeakReference<RecyclerView> recycler) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image);
        width = stylesRepo.getBalloonWidth();
        // Height also takes the balloon width, so the image area is square.
        height = stylesRepo.getBalloonWidth();
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;
        imageView.requestLayout();
        ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).leftMargin = stylesRepo.getSideMargin();
        this.activity = activity;
        this.recycler = recycler;
    }

    /**
     * The key joins URL, width and height without separators, e.g. "a.gif" at 300 by 300 gives
     * "a.gif300300".
     */
    private String itemKey(String url) {
        return url + width + height;
    }

    public void bind(ImageBalloon balloon, int position) {

        LoadTask task = (LoadTask) imageView.getTag();
        String url = balloon.imageUrl;
        // A rebind with the same key keeps the task already attached, so scrolling back to this
        // row does not start a new load.
        if (task == null || !task.getKey().equals(itemKey(url))) {
            if (task != null)
                task.stop();
            imageView.clear();
            task = new LoadTask(url, imageView, width, height, DiskCache.getInstance()) {
                protected String buildKey() { return itemKey(balloon.imageUrl); }
                // True only while this task is still the view's tag; a later rebind to another key
                // replaces the tag, which marks this task as stale.
                protected boolean check() { return equals(image.getTag()); }
            };
            imageView.setTag(task);
            task.load();
        }
    }
}
