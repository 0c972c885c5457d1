/*
 * Starts InAppActivity for a campaign id and type, passing both as the extras that activity reads
 * back.
 */
package com.fendavan.sdk.push.inapp;

import android.content.Context;
import android.content.Intent;

import com.fendavan.sdk.RokoMobi;

/**
 * Opens InAppActivity for an overlay or a promo campaign. RokoMobi must be started.
 */
public class InApp {

    public static void show(long id, InAppType type) {
        // A numeric id becomes its decimal string, for example 42 becomes "42", because the
        // activity reads the id only as a string.
        show(String.valueOf(id), type);
    }

    public static void show(String id, InAppType type) {
        Context context = RokoMobi.getInstance().getApplicationContext();
        Intent intent = new Intent(context, InAppActivity.class);
        intent.putExtra(InAppActivity.EXTRA_ID, id);
        intent.putExtra(InAppActivity.EXTRA_DATA_TYPE, type);
        // The application context is not an activity, so starting an activity from it needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
