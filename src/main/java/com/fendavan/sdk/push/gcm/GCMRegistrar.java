package com.fendavan.sdk.push.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Talks to the GCM service: asks it for a registration id and keeps the server-registered flag.
 */
public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";

    static final String INTENT_TO_GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTER";
    static final String GSF_PACKAGE = "com.google.android.gms";
    static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
    static final String EXTRA_SENDER = "sender";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * The id comes back later as a REGISTRATION broadcast to GCMBroadcastReceiver. Without a GCM
     * service on the device the request is only logged.
     */
    public static void register(Context context, String senderId) {
        Intent intent = new Intent(INTENT_TO_GCM_REGISTRATION);
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
                PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra(EXTRA_SENDER, senderId);
        try {
            if (context.startService(intent) == null) {
                Log.e(TAG, "GCM service not found");
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "GCM service not available", e);
        }
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }
}
