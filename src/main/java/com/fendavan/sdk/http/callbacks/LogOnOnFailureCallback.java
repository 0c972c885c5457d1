package com.fendavan.sdk.http.callbacks;

import android.util.Log;

import com.fendavan.sdk.http.Response;

/**
 * This callback is for debugging failure responses
 *
 */

public class LogOnOnFailureCallback implements OnFailureCallback<Response> {

    private final String tag;

    /**
     *
     * @param tag is a tag for android logger
     */
    public LogOnOnFailureCallback(String tag) {
        this.tag = tag;
    }

    @Override
    public void failure(Response response) {
        // Logs at error level under the given tag; response must not be null, since code and body
        // are read directly.
        Log.e(tag, "Failure [code: " + response.code + "] " + response.body);
    }

}
