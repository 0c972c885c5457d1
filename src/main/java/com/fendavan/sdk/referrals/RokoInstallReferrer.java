/*
 * Receives a broadcast and starts the SDK, then, once RokoMobi.start calls back, reads an optional
 * activity name from the app's manifest meta-data and passes the intent on to deep link handling.
 * Both steps run inside the start callback, so they happen only after the SDK reports it has
 * started.
 */
package com.fendavan.sdk.referrals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.links.RokoLinks;

public class RokoInstallReferrer extends BroadcastReceiver {

    /**
     * Meta-data key looked up in the application's manifest entry.
     */
    public static final String ROKO_INSTALL_REFERRER_ACTION = "ROKO_INSTALL_REFERRER_ACTION";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        RokoMobi.start(context, new RokoMobi.CallbackStart() {
            @Override
            public void start() {
                // Any exception in this block, such as a missing package or a null meta-data
                // bundle, is caught and ignored, so handleDeepLink below still runs.
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = info.metaData;
                    String action = bundle.getString(ROKO_INSTALL_REFERRER_ACTION);

                    if (action != null) {
                        RokoMobi.getSettings().setInstallReferrerActivity(action);
                    }

                } catch (Exception  e) {
                }
                RokoLinks.handleDeepLink(intent);
            }
        });
    }
}
