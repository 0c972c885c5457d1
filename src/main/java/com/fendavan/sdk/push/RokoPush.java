/*
 * Public entry point for push registration and open tracking. start asks GCMRegistrar to register
 * with the sender id; GCMIntentService.onRegistered hands the resulting token to register.
 * register POSTs the token, session id, time zone and platform to the server and marks the device
 * as registered on the server when a body comes back. The app calls notificationOpened with the
 * intent a notification opened; it logs an Opened event and returns the push fields as PushData.
 * start needs RokoMobi to have an instance, because it takes the application context from it.
 */
package com.fendavan.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.json.Json;
import com.fendavan.sdk.push.gcm.GCMRegistrar;
import com.fendavan.sdk.tools.RokoTools;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * Provides access to ROKOMobi Push-service
 */
public class RokoPush {

    /**
     * Joined as base + "/push/registrations/" + device id, so each device has its own registration
     * URL.
     */
    private static final String API_REGISTER = "/push/registrations/";

    private static final String TAG = RokoPush.class.getSimpleName();
    private static final String DEVICE_TYPE = "Android";

    /**
     * Initialize RokoPush and starts register for Google Cloud Messaging
     *
     * @param GCMSenderID - ProjectID from Google Cloud Messaging
     */
    public static void start(String GCMSenderID) {
        // GCMRegistrar receives the application context rather than any activity context.
        GCMRegistrar.register(RokoMobi.getInstance().getApplicationContext(), GCMSenderID);
    }

    /**
     * Call notificationOpened add open event for current push notification
     *
     * @param intent
     */
    public static void notificationOpened(Intent intent, CallbackNotificationOpened callback) {
        // When the intent is null or has no rkMsgId, nothing is logged and the callback is not
        // called; a notification posted without a numeric id may still carry no rkMsgId extra.
        if (intent != null) {
            String msgID = intent.getStringExtra(RokoPushConstants.EXTRA_MSG_ID);
            if (msgID != null) {
                // openDate is the time this method runs, not the time the push arrived.
                RokoLogger.addEvents(new Event("_ROKO.Notifications.Opened")
                        .set("messageId", msgID)
                        .set("openDate", RokoTools.currentTimeISO()));

                PushData pushData = new PushData();
                pushData.rkMsgId = msgID;
                pushData.message = intent.getStringExtra("message");
                pushData.from = intent.getStringExtra("from");
                pushData.collapseKey = intent.getStringExtra("collapse_key");
                pushData.promoCode = intent.getStringExtra("promoCode");
                pushData.overlayId = intent.getStringExtra(RokoPushConstants.EXTRA_OVERLAY_ID);
                pushData.promoCampaignId = intent.getStringExtra(RokoPushConstants.EXTRA_PROMO_CAMPAIGN_ID);
                pushData.conversationId = intent.getStringExtra(RokoPushConstants.EXTRA_CONVERSATION_ID);
                // The payload extra is expected to be a JSON string and is parsed into a raw
                // HashMap.
                pushData.payload = Json.parse(intent.getStringExtra("payload"), HashMap.class);

                // callback must be non-null whenever an rkMsgId is present.
                callback.success(pushData);
            }
        }
    }

    public interface CallbackNotificationOpened {
        void success(PushData pushData);
    }

    public static void register(final Context ctx, final String token) {
        try {
            String deviceRegUrl = RokoMobi.getSettings().apiUrl + API_REGISTER + RokoTools.getDeviceId(ctx);
            // data.toString() becomes the POST body, so these field names are the keys the server
            // receives; their values are captured when the object is created.
            Json data = new Json() {
                String applicationSessionUUID = RokoMobi.getSettings().getSessionId();
                String deviceToken = token;
                String timeZoneName = TimeZone.getDefault().getID();
                String platform = DEVICE_TYPE;
            };
            Log.d(TAG, "register url = " + deviceRegUrl);
            Log.d(TAG, "register payload = " + data.toString());
            RokoHttp.POST(deviceRegUrl, null, data.toString(), new ResponseCallback() {
                @Override
                public void success(Response response) {
                    if (response.body != null) {
                        Log.d(TAG, response.body);
                        // The registered flag is set only on success with a non-null body; a
                        // failure is only logged.
                        GCMRegistrar.setRegisteredOnServer(ctx, true);
                    }
                }

                @Override
                public void failure(Response response) {
                    Log.e(TAG, "register failure\n" + response.body);
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request is printed and swallowed, so
            // callers get no signal.
            e.printStackTrace();
        }
    }

}
