/*
 * Holds the referred user returned when a discount is redeemed; the three-argument redeem call
 * saves it as the referring user.
 */
package com.fendavan.sdk.referrals;

import com.fendavan.sdk.base.BaseResponse;

public class ResponseRedeemReferralDiscount extends BaseResponse {

    public ReferredUser data;

    @Override
    public String toString() {
        return super.toString() + "\n" + data;
    }

}
