/*
 * Exercises RokoPush through a GCM stub: start registers and the token reaches the backend,
 * delivered push data becomes notifications, in-app or chat screens and logged events, and
 * notificationOpened turns an opening intent into PushData. Each delivery goes through push(),
 * which requires exactly one service run, so its effects can be inspected right after in the
 * Robolectric notification manager, the pending intents' saved intents and started activities. The
 * stub is built anew before each test around the app from the base test case.
 */
package com.fendavan.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.SdkTestCase;
import com.fendavan.sdk.instabot.InstabotActivity;
import com.fendavan.sdk.push.inapp.InAppActivity;
import com.fendavan.sdk.push.inapp.InAppType;
import com.fendavan.stubs.BackendStub;
import com.fendavan.stubs.GcmStub;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RokoPushTest extends SdkTestCase {

    /**
     * Replaced before each test by startGcm.
     */
    private GcmStub gcm;

    @Before
    public void startGcm() {
        gcm = new GcmStub(app);
    }

    @Test
    public void startRegistersWithGcmAndTheTokenReachesTheBackend() throws Exception {
        RokoPush.start("sender-1");
        // Exactly one registration request must reach GCM, and answering it must lead to exactly
        // one service run.
        List<String> ids = gcm.answerRegistrations();
        assertEquals(1, ids.size());
        assertEquals(1, gcm.runServices());
        final String token = ids.get(0);
        final String deviceId = RokoMobi.getSettings().getDeviceId();
        // The token reaches the backend asynchronously, so the test polls until the stub holds it
        // for this device id.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token.equals(BackendStub.pushToken(deviceId));
            }
        });
        // The token is also kept in the settings under deviceToken.
        assertEquals(token, RokoMobi.getSettings().getString("deviceToken", null));

        // A later start of the app registers the stored token again.
        final int before = registrations(deviceId);
        // Clearing RokoMobi's private static instance by reflection makes the next start act as a
        // new launch of the app.
        Field instance = RokoMobi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RokoMobi.start(app);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts successful registration POSTs for this device, not any other request.
                return registrations(deviceId) == before + 1;
            }
        });
    }

    @Test
    public void messageIsShownAsANotificationOpeningThePushActivity() throws Exception {
        // Extras go in as alternating key and value; rkMsgId 41 becomes the notification id.
        push("rkMsgId", "41", "message", "Hello there", "isPlaySound", "true");
        Notification notification = notification(41);
        assertEquals("Hello there", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // isPlaySound true turns on both the default sound and vibration.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
        // The saved intent is what tapping the notification would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PUSH_ACTION, open.getAction());
        assertEquals("41", open.getStringExtra("rkMsgId"));
        // A second message's notification opens with its own data; the first keeps its own.
        push("rkMsgId", "42", "message", "Second news");
        assertEquals("Second news", shadowOf(notification(42).contentIntent).getSavedIntent().getStringExtra("message"));
        assertEquals("41", shadowOf(notification(41).contentIntent).getSavedIntent().getStringExtra("rkMsgId"));

        // Without a message or a numeric id nothing is posted; a message alone goes under id -1.
        push("rkMsgId", "x");
        // The non-numeric id posts nothing, so only 41 and 42 remain.
        assertEquals(2, notifications().size());
        push("message", "No id");
        assertEquals("No id", notification(-1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Without isPlaySound the defaults are 0: no sound, no vibration.
        assertEquals(0, notification(-1).defaults);
    }

    @Test
    public void overlayMessageIsANotificationOpeningTheOverlayAndReportsItSent() throws Exception {
        // The overlay id wins over a conversation id.
        push("rkMsgId", "42", "message", "A thank you", "overlayId", "1", "conversationId", "1");
        // The notification opens InAppActivity with the overlay id as _id and the overlay type as
        // data_type.
        Intent open = shadowOf(notification(42).contentIntent).getSavedIntent();
        assertEquals(InAppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("_id"));
        assertEquals(InAppType.TYPE_OVERLAY, open.getSerializableExtra("data_type"));
        // The names and campaign checked below are not in the push data, so they come from
        // elsewhere.
        JsonObject sent = awaitEvent("_ROKO.Notifications.Sent", "notificationId", "1");
        assertEquals("Thank you", sent.get("notificationName").getAsString());
        assertEquals("7", sent.get("campaignId").getAsString());
        assertEquals("After purchase", sent.get("campaignName").getAsString());
        // Nothing starts on its own: the overlay waits for a tap.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A promo campaign push opens the promo and reports it opened.
        push("rkMsgId", "43", "message", "Summer sale", "promoCampaignId", "5");
        open = shadowOf(notification(43).contentIntent).getSavedIntent();
        assertEquals(InAppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5", open.getStringExtra("_id"));
        assertEquals(InAppType.TYPE_PROMO, open.getSerializableExtra("data_type"));
        // The promo's Opened event is awaited without any tap on the notification.
        awaitEvent("_ROKO.Promo.Opened", "promoCampaignId", "5");
    }

    @Test
    public void conversationMessageOpensTheChatBot() throws Exception {
        // A conversation-only push posts no notification and starts InstabotActivity directly,
        // with the id as a long extra.
        push("conversationId", "1");
        assertTrue(notifications().isEmpty());
        Intent started = awaitStarted(app);
        assertEquals(InstabotActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1L, started.getLongExtra("conversationId", 0));
    }

    @Test
    public void notificationOpenedLogsTheOpenAndPassesThePushData() throws Exception {
        // Holds the PushData handed to success; it stays null while success is not called.
        final AtomicReference<PushData> data = new AtomicReference<PushData>();
        RokoPush.CallbackNotificationOpened callback = new RokoPush.CallbackNotificationOpened() {
            @Override
            public void success(PushData pushData) {
                data.set(pushData);
            }
        };
        // Only an intent with a message id counts as an opened notification.
        RokoPush.notificationOpened(null, callback);
        RokoPush.notificationOpened(new Intent().putExtra("message", "Hi"), callback);
        // Neither the null intent nor the one without rkMsgId reached success.
        assertNull(data.get());

        // A clock-based message id picks out this call's Opened event among earlier ones.
        final String msgId = String.valueOf(System.nanoTime());
        RokoPush.notificationOpened(new Intent().putExtra("rkMsgId", msgId).putExtra("message", "Hi")
                .putExtra("overlayId", "1").putExtra("payload", "{\"page\":\"offers\"}"), callback);
        PushData pushData = data.get();
        assertEquals(msgId, pushData.rkMsgId);
        assertEquals("Hi", pushData.message);
        assertEquals("1", pushData.overlayId);
        assertNull(pushData.conversationId);
        // The payload JSON text arrives parsed into a map.
        assertEquals("offers", pushData.payload.get("page"));
        JsonObject opened = awaitEvent("_ROKO.Notifications.Opened", "messageId", msgId);
        // messageId may be logged as any JSON value, so string() reads it as text.
        assertEquals(msgId, string(opened.get("messageId")));
        assertNotNull(opened.get("openDate"));
    }

    /**
     * Turns alternating key, value arguments into the message map; an odd count throws when
     * extras[i + 1] runs past the end.
     */
    private void push(String... extras) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < extras.length; i += 2) {
            map.put(extras[i], extras[i + 1]);
        }
        gcm.deliver(map);
        // Requiring exactly one service run per delivery means its effects exist before the caller
        // checks them.
        assertEquals(1, gcm.runServices());
    }

    /**
     * Every notification currently posted, as the manager's Robolectric shadow records them.
     */
    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        // Fails with the id in the message when nothing is posted under it.
        assertNotNull("notification " + id, notification);
        return notification;
    }

    private static int registrations(String deviceId) {
        // Counts logged requests equal to this exact text, so the format must match the stub's log
        // lines character for character.
        return Collections.frequency(BackendStub.requests(), "POST /push/registrations/" + deviceId + " 200");
    }

    private static String string(JsonElement element) {
        // Returns null for a missing or JSON null element instead of letting getAsString throw.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
