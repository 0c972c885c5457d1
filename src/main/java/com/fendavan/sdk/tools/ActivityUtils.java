package com.fendavan.sdk.tools;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ActivityUtils {

    private static final String TAG = "ActivityUtils";

    /**
     * Starts the activity; when nothing handles the intent, or it may not be started from this
     * context, the failure is only logged.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot start " + intent, e);
        }
    }
}
