/*
 * Static helpers for the SDK. They read the device id from RokoMobi's settings, format the current
 * time through RokoTimeTools, check for a foreground process and the READ_CONTACTS permission, and
 * build image thumbnails. createImageThumb calls decode twice: first for the bounds alone, to pick
 * a power-of-two sample size, then for the pixels, which ThumbnailUtils crops to the exact size.
 * decode opens a fresh content-resolver stream on each call, so each pass reads the image from its
 * start.
 */
package com.fendavan.sdk.tools;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;

import com.fendavan.sdk.RokoMobi;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RokoTools {

    private static final String TAG = "RokoTools";

    /**
     * The id this install registers under; the same as Settings.getDeviceId.
     */
    public static String getDeviceId(Context context) {
        return RokoMobi.getInstance(context).settings.getDeviceId();
    }

    /**
     * The current time in the back end's date format.
     */
    public static String currentTimeISO() {
        return RokoTimeTools.toTZ(System.currentTimeMillis());
    }

    /**
     * True when this app's process is the one in the foreground.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null process list counts as not in the foreground rather than failing.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly like the package counts, so a separately named process
            // of the same app does not.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * checkCallingOrSelfPermission also accepts the permission when it is held by the caller of an
     * IPC call in progress.
     */
    public static boolean hasReadContactsPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Decodes the image at uri, scaled down by a power of two near the given size and then
     * cropped to exactly width x height. Returns null when it cannot be read.
     */
    public static Bitmap createImageThumb(Uri uri, int width, int height, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream returns no bitmap but fills outWidth and
            // outHeight for the loop below.
            options.inJustDecodeBounds = true;
            decode(uri, options, context);

            options.inSampleSize = 1;
            // The size doubles only while the next power of two still leaves both sides at least
            // the target. For a 1000x800 image and a 200x150 target, 1 becomes 2, and 500x400
            // fits; 2 becomes 4, and 250x200 fits; 1000/8=125 is under 200, so the loop stops at
            // 4.
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            // Must be reset, or the second decode would again return no pixels.
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(uri, options, context);
            if (bitmap == null) {
                return null;
            }
            // OPTIONS_RECYCLE_INPUT frees the sampled bitmap once the centred crop has been copied
            // out of it.
            return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (IOException e) {
            // Reached when openInputStream cannot open the uri, for instance a missing file.
            Log.e(TAG, "Cannot read " + uri, e);
            return null;
        }
    }

    private static Bitmap decode(Uri uri, BitmapFactory.Options options, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
