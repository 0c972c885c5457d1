package com.fendavan.sdk.http.callbacks;

/**
 * This interface provides ability to call callback
 * only on FAILURE response
 *
 */
public interface OnFailureCallback<FAILURE> {
    /**
     * Pairs with OnSuccessCallback when only one outcome needs handling.
     */
    void failure(FAILURE failureObj);
}
