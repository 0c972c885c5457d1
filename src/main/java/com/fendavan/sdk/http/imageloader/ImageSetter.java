/*
 * Holds a bitmap together with the id of the view it belongs to, so it can be applied once an
 * Activity is available to look that view up.
 */
package com.fendavan.sdk.http.imageloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageSetter {

    private int id;
    private Bitmap bitmap;

    public ImageSetter(int id, Bitmap bitmap) {
        this.id = id;
        this.bitmap = bitmap;
    }

    /**
     * Finds the view by id in the given activity and sets the stored bitmap; that view must exist
     * and be an ImageView.
     */
    public void setBitmap(Activity activity) {
        ImageView imageView = activity.findViewById(id);
        imageView.setImageBitmap(bitmap);
    }
}
