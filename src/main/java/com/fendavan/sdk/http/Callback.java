/*
 * Two-method listener for a typed success value or failure value.
 */
package com.fendavan.sdk.http;

public interface Callback<SUCCESS, FAILURE> {
    void success(SUCCESS response);

    void failure(FAILURE response);
}
