package com.fendavan.sdk.rokomobi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fendavan.sdk.RokoMobi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the app's started activities: the first one started brings the app to the foreground,
 * the last one stopped sends it to the background.
 */
public class AppLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final List<RokoLifecycle.Callback> listeners = new CopyOnWriteArrayList<RokoLifecycle.Callback>();

    private int startedActivities = 0;

    public static void addListener(RokoLifecycle.Callback callback) {
        listeners.add(callback);
    }

    public static void removeListener(RokoLifecycle.Callback callback) {
        listeners.remove(callback);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            RokoMobi.appActive = true;
            for (RokoLifecycle.Callback listener : listeners) {
                listener.appForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An activity started before this was registered is not counted, so its stop is ignored.
        if (startedActivities == 0) {
            return;
        }
        startedActivities--;
        if (startedActivities == 0) {
            RokoMobi.appActive = false;
            for (RokoLifecycle.Callback listener : listeners) {
                listener.appBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
