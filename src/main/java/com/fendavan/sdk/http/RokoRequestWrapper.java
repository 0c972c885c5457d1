/*
 * Runs a user-session check before most requests and re-logs in when the stored session has
 * expired, then hands the request to the default wrapper. wrap decides which requests skip the
 * check. checkSession calls logout, then authorize, and finally the done callback, all through
 * asynchronous callbacks. Every branch of that chain ends in done, so the wrapped request is sent
 * whether or not re-login worked. getLastPassword supplies the saved credential from a base64
 * file.
 */
package com.fendavan.sdk.http;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.http.request.Request;
import com.fendavan.sdk.http.request.RequestMethod;
import com.fendavan.sdk.tools.TimeUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RokoRequestWrapper extends RokoHttp.DefaultRequestWrapper {
    interface CheckSessionCallback {
        void done();
    }

    @Override
    public void wrap(final Request request, final Runnable runnable) {
        // Session endpoints go straight out without a check. Any method ending in /usersession
        // matches. The setUserCmd and bindApplicationSession paths skip the check only when sent
        // with POST.
        if (request.url.endsWith("/usersession")
            || request.method == RequestMethod.POST && request.url.endsWith("/usersession/setUserCmd?resolve=referralProgram")
            || request.method == RequestMethod.POST && request.url.endsWith("/usersession/actions/bindApplicationSession")) {
            super.wrap(request, runnable);
        } else {
            // super.wrap is deferred into the callback, so the request is sent only after any
            // re-login has finished.
            checkSession(new CheckSessionCallback() {
                @Override
                public void done() {
                    RokoRequestWrapper.super.wrap(request, runnable);
                }
            });
        }
    }

    /**
     * Name and password are read before logout. A 401 on logout still leads to re-login. Any other
     * failure is logged and done runs all the same, so the wrapped request goes out and its caller
     * hears back.
     */
    void checkSession(@NonNull final CheckSessionCallback checkSessionCallback) {
        // Re-login happens only when a session exists and checkExpiration says it is no longer
        // valid. With no session, or a still-valid one, done runs at once.
        if (RokoMobi.getSettings().authSession != null && !checkExpiration()) {
            final String login = RokoAccount.getUserName();
            final String password = getLastPassword();
            RokoAccount.logout(new ResponseCallback() {
                @Override
                public void success(Response response) {
                    authorize(login, password, checkSessionCallback);
                }

                @Override
                public void failure(Response response) {
                    if (response.code == 401) {
                        authorize(login, password, checkSessionCallback);
                    } else {
                        Log.e("RokoRequestWrapper", "ReLogin User failure, code: " + response.code);
                        checkSessionCallback.done();
                    }
                }
            });
        } else {
            checkSessionCallback.done();
        }
    }

    /**
     * With no saved password the user is re-bound through setUser, otherwise through a full login.
     * Done runs on success and, after the failure is logged, on failure.
     */
    private void authorize(String login, String password, @NonNull final CheckSessionCallback checkSessionCallback) {
        final ResponseCallback loginCallback = new ResponseCallback() {
            @Override
            public void success(Response response) {
                checkSessionCallback.done();
            }

            @Override
            public void failure(Response response) {
                Log.e("RokoRequestWrapper", "setUser failure, code: " + response.code);
                checkSessionCallback.done();
            }
        };
        if (TextUtils.isEmpty(password)) {
            RokoAccount.setUser(RokoMobi.getInstance(), login, null, null, loginCallback);
        } else {
            RokoAccount.login(RokoMobi.getInstance(), login, password, loginCallback);
        }
    }

    private String getLastPassword() {
        // The file sits in the app files directory and is named by the device id followed by "p".
        // When the file is missing the result is null, which makes authorize fall back to setUser.
        File file = new File(RokoMobi.getInstance().getFilesDir(), RokoMobi.getSettings().getDeviceId() + "p");
        if (!file.exists()) {
            return null;
        }

        String password = "";
        // The buffer is sized to the whole file, and readFully fills it completely.
        byte[] bytes = new byte[(int) file.length()];

        try {
            DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            dis.readFully(bytes);
            dis.close();
            // The file contents are base64-decoded and then read as UTF-8. Any IOException yields
            // null, just as a missing file does.
            password = new String(Base64.decode(bytes, Base64.DEFAULT), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return password;
    }

    /**
     * Returns true while the session is still usable. A false result triggers re-login.
     */
    private boolean checkExpiration() {
        // With no expiry date recorded, the session counts as expired, so every checked request
        // re-logs in.
        if (RokoMobi.getSettings().sessionExpirationDate == null) {
            return false;
        }
        // The expiry is shifted by the server-client clock difference and moved 5 s earlier. For
        // example, expiry 100000 ms with a diff of 0 gives a checkTime of 95000. At now = 96000
        // the session is treated as expired.
        long checkTime = TimeUtils.toUTC(RokoMobi.getSettings().sessionExpirationDate) + RokoMobi.getSettings().serverClientTimeDiff - 5000;
        Log.d("RokoRequestWrapper", "### User session expires after " + (checkTime - TimeUtils.toUTC(System.currentTimeMillis())) / 1000 + " seconds");
        return checkTime > TimeUtils.toUTC(System.currentTimeMillis());
    }
}
