package com.fendavan.sdk.http.callbacks;

/**
 * This interface are using to stop async http operations
 * self created {@link com.fendavan.sdk.http.request.Request}
 *
 */

public interface StopHandle {
    /**
     * Implementations decide what a second call or a call after completion does.
     */
    void stop();
}
