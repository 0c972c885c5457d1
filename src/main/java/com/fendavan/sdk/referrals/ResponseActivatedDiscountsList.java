/*
 * Holds the list of activated referral discounts: a status code and an array of Data entries, each
 * naming the user and the ambassador user by objectId alongside its amount, limits and flags. The
 * outer toString renders the whole array through Arrays.deepToString, which calls each entry's
 * toString.
 */
package com.fendavan.sdk.referrals;

import java.util.Arrays;

public class ResponseActivatedDiscountsList {

    public String apiStatusCode;
    public Data[] data;

    public class Data {

        public Data.User user;
        public Data.User ambassadorUser;
        public double value;
        public String type;
        public double limit;
        public boolean isRegistrationUser;
        public boolean canBeUsed;
        public String createDate;
        public long objectId;

        /**
         * Starts from an empty string, so when user is null but ambassadorUser is set the text
         * begins with a newline; the numeric, flag and date fields are always appended.
         */
        @Override
        public String toString() {
            String result = "";

            if (user != null) {
                result += user.toString();
            }

            if (ambassadorUser != null) {
                result += "\n" + ambassadorUser.toString();
            }

            result += "\n" +
                    "value: " + value + "\n" +
                    "type: " + type + "\n" +
                    "limit: " + limit + "\n" +
                    "isRegistrationUser: " + isRegistrationUser + "\n" +
                    "canBeUsed: " + canBeUsed + "\n" +
                    "createDate: " + createDate + "\n" +
                    "objectId: " + objectId;

            return result;
        }

        public class User {
            public long objectId;

            @Override
            public String toString() {
                return "objectId: " + objectId;
            }
        }
    }

    @Override
    public String toString() {
        // No separator is added between the status line and the array, so the result reads like
        // apiStatusCode: 200[...].
        String result = "apiStatusCode: " + apiStatusCode;
        if (data != null) {
            result += Arrays.deepToString(data);
        }

        return result;
    }
}
