/*
 * Lists the share channels with the lowercase strings the share scheme uses for them. getByString
 * maps such a string back to its constant and returns null for any other value, including null or
 * different letter case, since the comparison uses equals.
 */
package com.fendavan.sdk.referrals.invite;

public enum InviteFriendsShareChannelType {
    EMAIL("email"),
    SMS("sms"),
    TWITTER("twitter"),
    FACEBOOK("facebook"),
    COPY("copy");

    private String typeAsString;

    InviteFriendsShareChannelType(String typeAsString) {
        this.typeAsString = typeAsString;
    }

    public String getTypeAsString() {return typeAsString;}

    public static InviteFriendsShareChannelType getByString(String stringType) {
        if ("email".equals(stringType)) {
            return EMAIL;
        } else if ("sms".equals(stringType)) {
            return SMS;
        } else if ("twitter".equals(stringType)) {
            return TWITTER;
        } else if ("facebook".equals(stringType)) {
            return FACEBOOK;
        } else if ("copy".equals(stringType)) {
            return COPY;
        } else {
            return null;
        }
    }
}
