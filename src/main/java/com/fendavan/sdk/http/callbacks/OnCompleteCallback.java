package com.fendavan.sdk.http.callbacks;

import com.fendavan.sdk.http.Response;

/**
 * This interface provides ability to call same callback
 * with both SUCCESS and FAILURE responses
 *
 */

public interface OnCompleteCallback {
    /**
     * Receives the Response whatever the outcome, so implementations must check the outcome
     * themselves.
     */
    public void onComplete(Response response);
}
