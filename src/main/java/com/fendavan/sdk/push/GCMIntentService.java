/*
 * Handles GCM registration and incoming push messages for the SDK. On registration the token is
 * saved in the SDK's settings under "deviceToken" and then sent to the server through
 * RokoPush.register. On each message the SDK is started first, and only inside its start callback
 * does routing run on the UI thread, chosen by the intent's extras. Overlay pushes are reported
 * and shown as a notification, conversation pushes open Instabot, and all others become a default
 * notification. The display work itself is delegated to PushNotificationHelper.
 */
package com.fendavan.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.push.gcm.GCMBaseIntentService;
import com.fendavan.sdk.tools.ThreadUtils;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = GCMIntentService.class.getSimpleName();

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, "register " + registrationId);
        // The token is stored locally before the server call, so it is kept even if register
        // fails.
        RokoMobi.getInstance(context).settings.edit().putString("deviceToken", registrationId).apply();
        RokoPush.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    @Override
    protected void onMessage(final Context context, final Intent intent) {
        Log.d(TAG, "Message in");
        // Routing happens only inside this callback; if start never calls it, the message is not
        // shown.
        RokoMobi.start(context, new RokoMobi.CallbackStart() {
            @Override
            public void start() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An overlay id takes precedence over a conversation id when both are
                        // present; an overlay push is both reported to the server and shown as a
                        // normal notification.
                        if (intent.hasExtra(RokoPushConstants.EXTRA_OVERLAY_ID)) {
                            pushNotificationSent(intent.getStringExtra(RokoPushConstants.EXTRA_OVERLAY_ID));
                            showDefaultNotification(context, intent);
                        } else if (intent.hasExtra(RokoPushConstants.EXTRA_CONVERSATION_ID)) {
                            showInstabot(intent);
                        } else {
                            showDefaultNotification(context, intent);
                        }
                    }
                });
            }
        });
    }


    private void pushNotificationSent(String overlayID) {
        PushNotificationHelper.pushNotificationSent(overlayID);
    }


    @Override
    protected void onError(Context context, String errorId) {
    }

    /**
     * type is the extra key that holds the id, for example EXTRA_OVERLAY_ID;
     * PushNotificationHelper.showInApp uses the same key to choose overlay or promo.
     */
    protected void showInApp(Context context, Intent intent, String type) {
        PushNotificationHelper.showInApp(context, intent.getExtras(), type);
    }


    private void showInstabot(Intent intent) {
        PushNotificationHelper.showInstabot(intent.getStringExtra(RokoPushConstants.EXTRA_CONVERSATION_ID));
    }

    /**
     * All extras of the push intent are passed on; the helper decides whether a notification is
     * posted at all.
     */
    protected void showDefaultNotification(final Context context, Intent data) {
        PushNotificationHelper.showDefaultNotification(context, data.getExtras());
    }
}
