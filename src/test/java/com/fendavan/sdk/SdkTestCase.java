package com.fendavan.sdk;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.http.Call;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.callbacks.OnCompleteCallback;
import com.fendavan.sdk.rokomobi.AppLifecycle;
import com.fendavan.stubs.BackendStub;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that go through the SDK as an app does: one stand-in back end for the whole
 * run (the API classes keep their base URL for the life of the process), the manifest's
 * ROKO_API_URL pointed at it, and a fresh RokoMobi.start for each test's application, as in a new
 * process, awaited until its user info has arrived.
 */
public abstract class SdkTestCase {

    /**
     * The app's push activity action (ROKO_PUSH_ACTION) in every test's manifest.
     */
    protected static final String PUSH_ACTION = "com.example.app.PUSH";

    protected Application app;

    private static String backendUrl;

    @Before
    public void startSdk() throws Exception {
        if (backendUrl == null) {
            BackendStub.start(0);
            backendUrl = BackendStub.url();
        }
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putString("ROKO_API_URL", backendUrl);
        info.applicationInfo.metaData.putString("ROKO_PUSH_ACTION", PUSH_ACTION);
        Field instance = RokoMobi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Each start adds its lifecycle listener; an app starts once, so only the last one stays.
        Field listeners = AppLifecycle.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        Field loginData = RokoAccount.class.getDeclaredField("mLoginData");
        loginData.setAccessible(true);
        loginData.set(null, null);
        RokoMobi.start(app);
        // Lets the user info that start asks for arrive first, so it can't overwrite a later login.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RokoAccount.getLoginUser() != null;
            }
        });
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * The properties of the events of that name, whose property key has that value, that the back
     * end received, in order.
     */
    protected static List<JsonObject> events(String name, String key, String value) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject batch : BackendStub.eventBatches()) {
            for (JsonElement e : batch.getAsJsonArray("events")) {
                JsonObject properties = e.getAsJsonObject().getAsJsonObject("properties");
                if (name.equals(e.getAsJsonObject().get("name").getAsString()) && properties.has(key)
                        && value.equals(properties.get(key).getAsString())) {
                    found.add(properties);
                }
            }
        }
        return found;
    }

    /**
     * Waits for such an event to reach the back end; gives the properties of the last one.
     */
    protected static JsonObject awaitEvent(final String name, final String key, final String value) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events(name, key, value).isEmpty();
            }
        });
        List<JsonObject> found = events(name, key, value);
        return found.get(found.size() - 1);
    }

    /**
     * Waits for the next activity that the context (the application or an activity) starts.
     */
    protected static Intent awaitStarted(final ContextWrapper context) throws Exception {
        final AtomicReference<Intent> started = new AtomicReference<Intent>();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started.set(shadowOf(context).getNextStartedActivity());
                return started.get() != null;
            }
        });
        return started.get();
    }

    /**
     * Waits for the call's result through a callback attached before it arrived.
     */
    protected static Response complete(Call<?, Response> call) throws Exception {
        final AtomicReference<Response> done = new AtomicReference<Response>();
        call.onComplete(new OnCompleteCallback() {
            @Override
            public void onComplete(Response response) {
                done.set(response);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get() != null;
            }
        });
        return done.get();
    }
}
