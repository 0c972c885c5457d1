/*
 * Describes the incentive behind a referral code, as returned when discount info is loaded by
 * code: whether it is active, its name and activation date, the discounts for recipient and
 * referrer, and the referrer user. toString walks the same tree, and each nested object adds its
 * own lines.
 */
package com.fendavan.sdk.referrals;

public class ResponseDiscount {
    public String apiStatusCode;
    public Data data;

    public class Data {
        public boolean isIncentiveActive;
        public String incentiveName;
        public Discount recipientDiscount;
        public Discount referralDiscount;
        public User referrerUser;
        public String incentiveActivateDate;

        /**
         * Used for both recipientDiscount and referralDiscount, so their printed lines look alike
         * and can be told apart only by order, recipient first.
         */
        public class Discount {
            public boolean isDiscountEnabled;
            public double discountValue;
            public String discountType;
            public double limit;

            @Override
            public String toString() {
                return "isDiscountEnabled: " + isDiscountEnabled + "\n" +
                        "discountValue: " + discountValue + "\n" +
                        "discountType: " + discountType + "\n" +
                        "limit: " + limit;
            }
        }

        public class User {
            public long objectId;

            @Override
            public String toString() {
                return "objectId:" + objectId;
            }
        }

        @Override
        public String toString() {
            String result = "isIncentiveActive: " + isIncentiveActive + "\n" +
                    "incentiveName: " + incentiveName;
            if (recipientDiscount != null) {
                result += "\n" + recipientDiscount.toString();
            }
            if (referralDiscount != null) {
                result += "\n" + referralDiscount.toString();
            }
            if (referrerUser != null) {
                result += "\n" + referrerUser.toString();
            }
            // The activation date line is always last and prints null when absent.
            result += "\n" + "incentiveActivateDate: " + incentiveActivateDate;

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
