/*
 * Holds the response of completing a discount by code: a status code and data naming the discount
 * and the referrer user by objectId. Every nested class implements Serializable, so the whole
 * tree, including the enclosing instances the inner classes refer to, can be serialized.
 */
package com.fendavan.sdk.referrals;

import java.io.Serializable;

public class ResponseCompletedDiscount implements Serializable {
    public String apiStatusCode;
    public Data data;

    public class Data implements Serializable {
        public Discount discount;
        public User referrerUser;

        public class Discount implements Serializable {
            public long objectId;
            @Override
            public String toString() {
                return "objectId: " + objectId;
            }
        }

        public class User implements Serializable {
            public long objectId;
            @Override
            public String toString() {
                return "objectId: " + objectId;
            }
        }
        /**
         * Joins the two parts with no separator, so with both set the text reads objectId:
         * 5objectId: 7.
         */
        @Override
        public String toString() {
            String result = "";
            if (discount != null) {
                result += discount.toString();
            }
            if (referrerUser != null) {
                result += referrerUser.toString();
            }
            return result;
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
