/*
 * Supplies GCMIntentService's fully qualified class name to the base GCM broadcast receiver
 * through the override below.
 */
package com.fendavan.sdk.push;

import android.content.Context;

import com.fendavan.sdk.push.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName();
    }
}
