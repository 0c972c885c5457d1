/*
 * Wraps the response of activating a discount by code: a status code plus data whose nested
 * discount carries only an objectId. Each toString layer appends its child on a new line, and
 * Discount.toString uses String.valueOf, so a missing inner discount prints null instead of
 * throwing.
 */
package com.fendavan.sdk.referrals;

public class ResponseActivatedDiscount {
    public String apiStatusCode;
    public Discount data;

    public class Discount {
        public Data discount;

        public class Data {
            public long objectId;

            @Override
            public String toString() {
                return "objectId: " + objectId;
            }
        }

        @Override
        public String toString() {
            return String.valueOf(discount);
        }
    }


    @Override
    public String toString() {
        String result = "apiStatusCode: " + apiStatusCode;
        if (data != null) {
            result += "\n" + data.toString();
        }
        return result;
    }
}
