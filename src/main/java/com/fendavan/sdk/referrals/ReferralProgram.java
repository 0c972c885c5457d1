/*
 * Groups a referral program's info, the user's discount and the referring user. toString joins the
 * info and discount text with newlines and skips null parts; referringUser never appears in it.
 */
package com.fendavan.sdk.referrals;

public class ReferralProgram {
    public Info info;
    public Discount discount;
    public ReferredUser referringUser;

    @Override
    public String toString() {
        String result = "";
        if (info != null) {
            result += info.toString();
        }

        if (discount != null) {
            result += "\n" + discount.toString();
        }

        return result;
    }

    /**
     * A non-static inner class, so each Info is tied to an enclosing ReferralProgram instance; it
     * carries the program name and the discount and reward terms.
     */
    public class Info {
        public String name;
        public DiscountDescription discount;
        public DiscountDescription reward;

        /**
         * Always starts with the name line, even when name is null, then adds discount and reward
         * on new lines only when they are present.
         */
        @Override
        public String toString() {
            String result = "name: " + name;

            if (discount != null) {
                result += "\n" + discount.toString();
            }

            if (reward != null) {
                result += "\n" + reward.toString();
            }

            return result;
        }

        public class DiscountDescription {

            public boolean enabled;
            public double value;
            public String type;

            @Override
            public String toString() {
                return "enabled: " + enabled + "\n" +
                        "value: " + value + "\n" +
                        "type: " + type;
            }
        }
    }
}
