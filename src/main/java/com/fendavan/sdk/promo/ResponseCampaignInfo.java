/*
 * Response to a promo campaign lookup: the base response fields plus a nested record with the
 * campaign's promo code and status. toString appends that record on a new line when it is present.
 */
package com.fendavan.sdk.promo;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BaseResponse;

public class ResponseCampaignInfo extends BaseResponse {
    /**
     * Typed as the nested Data class below, which hides the package's discount Data class inside
     * this file.
     */
    public Data data;

    @Override
    public String toString() {
        String result = super.toString();

        if (data != null)
            result += "\n" + data.toString();

        return result;
    }

    class Data extends BaseObject {
        public String promoCode;
        public String status;

        @Override
        public String toString() {
            return super.toString() +
                    "\npromoCode: " + promoCode +
                    "\nstatus: " + status;
        }
    }
}
