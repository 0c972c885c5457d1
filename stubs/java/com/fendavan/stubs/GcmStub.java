/*
 * A stand-in for the GCM service's side on the device, for tests and tries under Robolectric. It
 * answers the app's REGISTER requests with a REGISTRATION broadcast carrying a new registration id,
 * delivers push messages as RECEIVE broadcasts, and runs the intent service that the app's GCM
 * receiver starts for them, since nothing runs a started service under Robolectric.
 */
package com.fendavan.stubs;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Use: new GcmStub(application); after the app asks to register, answerRegistrations() then
 * runServices(); for a push, deliver(extras) then runServices().
 */
public class GcmStub {

    static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String GMS_PACKAGE = "com.google.android.gms";

    private final Application app;
    private String senderId;

    public GcmStub(Application app) {
        this.app = app;
    }

    /**
     * Answers each REGISTER request the app has started with a new registration id, broadcast to
     * the app. Returns the ids given, in order.
     */
    public List<String> answerRegistrations() {
        List<String> ids = new ArrayList<String>();
        for (Intent request : take(true)) {
            senderId = request.getStringExtra("sender");
            String id = "stub-" + UUID.randomUUID();
            ids.add(id);
            broadcast(new Intent(REGISTRATION).putExtra("registration_id", id));
        }
        return ids;
    }

    /**
     * Sends a push message to the app with these extras, and "from" the sender id the app
     * registered with when the extras carry none.
     */
    public void deliver(Map<String, String> extras) {
        Intent message = new Intent(RECEIVE);
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            message.putExtra(extra.getKey(), extra.getValue());
        }
        if (!extras.containsKey("from") && senderId != null) {
            message.putExtra("from", senderId);
        }
        broadcast(message);
    }

    /**
     * Runs, one after another on this thread, the GCM intents the app's receiver started its
     * intent service with, then lets the main looper run what they posted. Returns how many ran.
     */
    public int runServices() {
        List<Intent> intents = take(false);
        for (Intent intent : intents) {
            try {
                Class<? extends IntentService> service =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
                Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("No GCM intent service " + intent.getComponent(), e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return intents.size();
    }

    private void broadcast(Intent intent) {
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        app.sendBroadcast(intent);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes from the started services the REGISTER requests to GCM, or else the GCM intents for an
     * app's service; the other started services are started again, in their order.
     */
    private List<Intent> take(boolean registerRequests) {
        ShadowApplication shadow = Shadows.shadowOf(app);
        List<Intent> taken = new ArrayList<Intent>();
        List<Intent> others = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            boolean register = REGISTER.equals(intent.getAction()) && GMS_PACKAGE.equals(intent.getPackage());
            boolean forService = (REGISTRATION.equals(intent.getAction()) || RECEIVE.equals(intent.getAction()))
                    && intent.getComponent() != null;
            if (registerRequests ? register : forService) {
                taken.add(intent);
            } else {
                others.add(intent);
            }
        }
        for (Intent other : others) {
            app.startService(other);
        }
        return taken;
    }
}
