/*
 * Passes each intent forwarded by the GCM broadcast receiver to one of four abstract callbacks,
 * choosing first by action and then by which extra is present. Subclasses implement the callbacks.
 * They receive the application context rather than the service itself. IntentService queues
 * intents, so the callbacks are called one at a time.
 */
package com.fendavan.sdk.push.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the intents GCMBroadcastReceiver passes on: a REGISTRATION result becomes onRegistered,
 * onUnregistered or onError, a RECEIVE becomes onMessage. Runs on the IntentService's worker
 * thread.
 */
public abstract class GCMBaseIntentService extends IntentService {

    private static final String TAG = "GCMBaseIntentService";

    /**
     * These action names match the action that GCMBroadcastReceiver copies into the service
     * intent, so the comparisons below see the broadcast's own action.
     */
    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    protected GCMBaseIntentService() {
        // The name passed to IntentService only labels its worker thread.
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            // Extras are tested in this order. An intent carrying both a registration id and an
            // error is reported as registered. A REGISTRATION intent with none of the three extras
            // produces no callback and no log.
            if (intent.hasExtra(EXTRA_REGISTRATION_ID)) {
                onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
            } else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
                onUnregistered(context, intent.getStringExtra(EXTRA_UNREGISTERED));
            } else if (intent.hasExtra(EXTRA_ERROR)) {
                onError(context, intent.getStringExtra(EXTRA_ERROR));
            }
        } else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
            onMessage(context, intent);
        } else {
            // Unknown actions, and a null action, are only logged.
            Log.w(TAG, "unexpected intent " + action);
        }
    }
}
