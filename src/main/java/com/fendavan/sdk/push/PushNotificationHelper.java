/*
 * Static helpers that turn a received push into what the user sees and into analytics events.
 * showDefaultNotification builds and posts a system notification whose tap opens either
 * InAppActivity, for overlay or promo pushes, or the push activity from the SDK settings.
 * showInApp shows an in-app view at once when the app is active and falls back to a notification
 * otherwise; showInstabot opens a conversation. pushNotificationSent fetches the overlay by id and
 * logs a sent event with its name and campaign.
 */
package com.fendavan.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.instabot.Instabot;
import com.fendavan.sdk.json.Json;
import com.fendavan.sdk.push.inapp.InApp;
import com.fendavan.sdk.push.inapp.InAppActivity;
import com.fendavan.sdk.push.inapp.InAppType;

import java.util.UUID;

public class PushNotificationHelper {
    private static final String TAG = "RokoPush";
    /**
     * Used when the push has no numeric rkMsgId: the notification and its PendingIntent then both
     * get id -1, so such pushes share one slot and each replaces the previous one.
     */
    private static final int RKMSGID_DID_NOT_RECEIVED = -1;


    public static void showDefaultNotification(final Context context, final Bundle data) {

        CharSequence nTitle;
        CharSequence nMessage = data.getString("message");
        int messageId = RKMSGID_DID_NOT_RECEIVED;


        try {
            // A missing extra and a non-numeric one such as "abc" both throw NumberFormatException
            // here (Integer.parseInt(null) throws it too), leaving messageId at -1.
            messageId = Integer.parseInt(data.getString(RokoPushConstants.EXTRA_MSG_ID));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.e(TAG, "Must be message id with the key <" + RokoPushConstants.EXTRA_MSG_ID + ">");
        }

        // The title is always the app's label; no title is read from the push data.
        nTitle = context.getApplicationInfo().loadLabel(context.getPackageManager());

        Intent notificationIntent;

        // Overlay and promo pushes open InAppActivity with the id and type. Other pushes open the
        // configured push activity only when they carry an id or a message.
        if (data.containsKey(RokoPushConstants.EXTRA_OVERLAY_ID) || data.containsKey(RokoPushConstants.EXTRA_PROMO_CAMPAIGN_ID)) {
            notificationIntent = new Intent(context, InAppActivity.class);
            String dataId = null;
            InAppType dataType = null;

            if (data.containsKey(RokoPushConstants.EXTRA_OVERLAY_ID)){
                dataId = data.getString(RokoPushConstants.EXTRA_OVERLAY_ID);
                dataType = InAppType.TYPE_OVERLAY;
            }else{
                dataId = data.getString(RokoPushConstants.EXTRA_PROMO_CAMPAIGN_ID);
                dataType = InAppType.TYPE_PROMO;
            }

            notificationIntent.putExtra(InAppActivity.EXTRA_ID, dataId);
            // NEW_TASK lets the activity start from a notification outside any existing activity;
            // CLEAR_WHEN_TASK_RESET removes it when the task is reset.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            notificationIntent.putExtra(InAppActivity.EXTRA_DATA_TYPE, dataType);

            // Only promo pushes log an Opened event, at the moment the notification is built; the
            // id must parse as a long, or Long.parseLong throws and no notification is posted.
            if (InAppType.TYPE_PROMO.equals(dataType)){
                RokoLogger.addEvents(new Event("_ROKO.Promo.Opened")
                        .set("promoCampaignId", Long.parseLong(dataId)));
            }

        } else if (messageId != RKMSGID_DID_NOT_RECEIVED || nMessage != null) {
            // A push carrying only a numeric id or only a message still qualifies; the settings
            // value is used as the intent action.
            notificationIntent = new Intent(RokoMobi.getSettings().getPushActivity());
        } else {
            // A push with no overlay id, promo id, numeric message id or message posts nothing.
            return;
        }

        // Every push extra is copied onto the intent, so the opened activity can pass it to
        // RokoPush.notificationOpened, which reads rkMsgId.
        notificationIntent.putExtras(data);

        // The message id is the request code, and FLAG_UPDATE_CURRENT means a later push with the
        // same id reuses this PendingIntent with the new extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, messageId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(contentIntent);

        int notificationIcon = 0;

        try {
            // Reads the integer ROKOMobiNotificationIcon from the manifest meta-data; when the
            // application has no meta-data, metaData is null, and the NullPointerException is
            // caught, leaving the icon at 0.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            notificationIcon = metaData.getInt("ROKOMobiNotificationIcon");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Falls back from the meta-data icon to the application icon and then to the SDK's bundled
        // drawable, so setSmallIcon never receives 0.
        if (notificationIcon == 0) {
            notificationIcon = context.getApplicationInfo().icon;
            if (notificationIcon == 0)
                notificationIcon = R.drawable.ic_info_black_24dp;
        }

        builder.setSmallIcon(notificationIcon);
        builder.setContentTitle(nTitle);
        builder.setContentText(nMessage);
        builder.setAutoCancel(true);

        // Sound and vibration defaults are set only when the extra is exactly "true"; "True" or a
        // missing key leaves them unset.
        if (data.containsKey(RokoPushConstants.EXTRA_IS_PLAY_SOUND)
                && "true".equals(data.getString(RokoPushConstants.EXTRA_IS_PLAY_SOUND))) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id equals messageId, so a push that repeats an id replaces the earlier
        // notification.
        notificationManager.notify(messageId, notification);
    }


    public static void showInstabot(String conversationId) {
        Log.i(TAG, "showInstabot: ");
        new Instabot().show(conversationId, 0L);
    }

    public static void showInApp(Context context, Bundle data, String type) {
        // Shown directly only when a RokoMobi instance exists and reports the app active;
        // otherwise the same bundle goes to showDefaultNotification.
        if (RokoMobi.getInstance() != null && RokoMobi.getInstance().isAppActive()) {
            String overlayId = data.getString(type);
            // type is both the extra key to read and the selector: EXTRA_OVERLAY_ID gives an
            // overlay, and any other key is treated as a promo campaign.
            InAppType dataType = RokoPushConstants.EXTRA_OVERLAY_ID.equals(type) ? InAppType.TYPE_OVERLAY : InAppType.TYPE_PROMO;
            InApp.show(overlayId, dataType);
        } else {
            showDefaultNotification(context, data);
        }
    }


    public static void pushNotificationSent(final String overlayID) {
        // A null id skips the request, so no sent event is logged.
        if (overlayID != null) {
            String url = RokoMobi.getSettings().apiUrl + "/overlays/" + overlayID;
            RokoHttp.GET(url, null, new ResponseCallback() {
                @Override
                public void success(Response response) {
                    if (response.body != null) {
                        Log.i("GCMIntentService", "pushNotificationSent response success:\n" + response);
                        InAppResponse resp = Json.parse(response.body, InAppResponse.class);
                        Event event = new Event("_ROKO.Notifications.Sent");
                        // A fresh random UUID on each call, unrelated to the push's rkMsgId.
                        event.set("messageId", UUID.randomUUID());
                        event.set("notificationId", overlayID);
                        // resp.data is dereferenced without a check, so the body has to hold an
                        // overlay object.
                        event.set("notificationName", resp.data.name);
                        if (resp.data.campaignId != null)
                            event.set("campaignId", resp.data.campaignId);
                        if (resp.data.campaignName != null)
                            event.set("campaignName", resp.data.campaignName);

                        RokoLogger.addEvents(event);
                    }
                }

                @Override
                public void failure(Response response) {
                    Log.i("GCMIntentService", "pushNotificationSent response failure:\n" + response);
                }
            });
        }
    }
}
