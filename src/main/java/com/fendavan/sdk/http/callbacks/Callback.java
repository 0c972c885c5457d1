package com.fendavan.sdk.http.callbacks;

/**
 * This class is bonding callbacks on SUCCESS and FAILURE responses
 *
 * @param <SUCCESS> response type when there is no errors
 * @param <FAILURE> response type when there is error
 */
public interface Callback<SUCCESS, FAILURE> {

    /**
     * This callback calls on SUCCESS response
     * @param response
     */
    void success(SUCCESS response);

    /**
     * This callback calls on FAILURE response
     * @param response
     */
    void failure(FAILURE response);
}
