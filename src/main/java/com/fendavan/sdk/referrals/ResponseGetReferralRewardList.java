/*
 * Holds the user's referral rewards as Discount objects; toString adds them after the base text
 * and prints null when data is absent.
 */
package com.fendavan.sdk.referrals;

import com.fendavan.sdk.base.BaseResponse;

import java.util.Arrays;

public class ResponseGetReferralRewardList extends BaseResponse {
    public Discount[] data;

    @Override
    public String toString() {
        return super.toString() + "\n" + Arrays.deepToString(data);
    }
}
