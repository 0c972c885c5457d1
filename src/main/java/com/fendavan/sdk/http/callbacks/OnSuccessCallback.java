package com.fendavan.sdk.http.callbacks;

/**
 * This interface provides ability to call callback
 * only on SUCCESS response
 *
 */

public interface OnSuccessCallback<SUCCESS> {
    /**
     * Pairs with OnFailureCallback; implement only this when failures need no handling.
     */
    void success(SUCCESS resultObj);
}
