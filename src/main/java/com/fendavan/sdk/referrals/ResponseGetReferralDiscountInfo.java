/*
 * Carries the referral discount info returned by the get-discount call: data holds a
 * ReferralProgram and an errorMessage. RokoReferrals.loadInfo checks errorMessage to decide
 * whether to store the program on the logged-in user. toString puts BaseResponse's text first,
 * then data.
 */
package com.fendavan.sdk.referrals;

import com.fendavan.sdk.base.BaseResponse;

public class ResponseGetReferralDiscountInfo extends BaseResponse {
    public Data data;

    @Override
    public String toString() {
        String result = "";
        if (data != null) {
            result += data.toString();
        }
        return super.toString() + "\n" + result;
    }

    public class Data {
        public ReferralProgram referralProgram;
        public String errorMessage;
        @Override
        public String toString() {
            String result = "";
            if (referralProgram != null) {
                result += referralProgram.toString();
            }
            result += "\n" + "errorMessage: " + errorMessage;
            return result;
        }
    }
}
