/*
 * Starts the SDK once per process and then gives access to its shared state. The first start call
 * wraps the Application context in a static singleton and builds Settings from the private
 * "_RokoMobi" preferences. It then installs the HTTP header applier and request wrapper, registers
 * activity lifecycle callbacks, and starts analytics with an init event. It registers push if a
 * device token is stored, sets up the disk cache, and fetches the current user. Other classes read
 * configuration through getSettings(), which falls back to EMPTY_SETTINGS until start has run.
 */
package com.fendavan.sdk;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.account.model.UserResponse;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.RokoHeadersApplier;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.http.RokoRequestWrapper;
import com.fendavan.sdk.http.imageloader.DiskCache;
import com.fendavan.sdk.push.RokoPush;
import com.fendavan.sdk.rokomobi.AppLifecycle;
import com.fendavan.sdk.rokomobi.Settings;

public class RokoMobi extends ContextWrapper {

	/**
	 * Static and set to true by the first start, so it can be read without an instance;
	 * isAppActive() only returns it.
	 */
	public static boolean appActive = false;

	private static RokoMobi instance;
	public Settings settings;

	public interface CallbackStart {
		void start();
	}

	private RokoMobi(Context context) {
		super(context);
	}

	public static void start(Context context) {
		start(context, null);
	}

	public static void start(Context context, CallbackStart callback) {
		// Only the first call does setup. Later calls skip straight to the callback and never
		// rebuild settings.
		if (instance == null) {
			Log.d("RokoMobi", "RokoMobi starting");

			// The wrapper holds the Application rather than the passed context, so it outlives any
			// Activity given to start.
			Application application = (Application) context.getApplicationContext();
			
			instance = new RokoMobi(application);
			// Must be assigned before loadUserInfo below, whose client() reads apiUrl through
			// getSettings().
			instance.settings = new Settings(application.getSharedPreferences("_RokoMobi", Context.MODE_PRIVATE),
	                instance.getPackageManager(),
	                instance.getPackageName());
	        
	        // setup HTTP
	        RokoHttp.setHeadersApplier(new RokoHeadersApplier());
	        RokoHttp.setRequestWrapper(new RokoRequestWrapper());
	        // A null token means none was saved earlier, so push registration is skipped.
	        String deviceToken = instance.settings.getString("deviceToken", null);
			
           
            // analytics
        	application.registerActivityLifecycleCallbacks(new AppLifecycle());
			RokoLogger.start();
			RokoLogger.addEvents(new Event("_ROKO.SDK.Init"));

	        // register with push
	        if (deviceToken != null) {
	        	RokoPush.register(context, deviceToken);
	        }

            appActive = true;
            DiskCache.initCache(context, "RokoMobiCache");
            Log.i("RokoMobi", "ROKO Mobi SDK version " + Settings.SDK_VERSION);

            // The callbacks are empty, but loadUserInfo itself caches the user and may restore the
            // session.
            RokoAccount.loadUserInfo(new RokoAccount.UserResponseCallback() {

                @Override
                public void success(UserResponse data) {

                }

                @Override
                public void failure(Response data) {
                }
            });

        }

		// Runs on every call, whether or not this call did the setup.
		if (callback != null) {
			callback.start();
		}
	}

	// implement SharedPreferences
	public SharedPreferences getSharedPreferences() {
        // This compiles only because Settings is a SharedPreferences.
        return settings;
    }

	// snippet to check if application is active or not
    public boolean isAppActive() {
        return appActive;
    }
    
    
	@Deprecated
	public static RokoMobi getInstance() {
		// Returns null until start has run.
		return instance;
	}

	// starts the SDK first if it has not been started yet
	public static RokoMobi getInstance(Context context) {
		if (instance == null) {
			RokoMobi.start(context);
		}
		return instance;
	}

	/**
	 * Before start this returns the shared EMPTY_SETTINGS constant instead of null.
	 */
	public static Settings getSettings() {
		if (getInstance() == null) {
			return Settings.EMPTY_SETTINGS;
		} else {
			return getInstance().settings;
		}
	}
}
