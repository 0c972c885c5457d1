/*
 * Channels the share UI knows, each paired with the lowercase name send uses to look it up in the
 * share scheme and events report as channelName; getByString maps a name back while ignoring case.
 */
package com.fendavan.sdk.share;

public enum RokoShareChannelType {
    EMAIL("email"),
    SMS("sms"),
    TWITTER("twitter"),
    FACEBOOK("facebook"),
    COPY("copy");

    private String typeAsString;

    RokoShareChannelType(String typeAsString){
        this.typeAsString = typeAsString;
    }

    public String getTypeAsString() {
        return typeAsString;
    }

    /**
     * Returns null for a null or unmatched name: "Email" gives EMAIL, "whatsapp" gives null, and
     * send treats null as nothing to send.
     */
    public static RokoShareChannelType getByString(String type){
        if (RokoShareChannelType.EMAIL.typeAsString.equalsIgnoreCase(type))
            return EMAIL;
        else if ( RokoShareChannelType.SMS.typeAsString.equalsIgnoreCase(type))
            return SMS;
        else if ( RokoShareChannelType.TWITTER.typeAsString.equalsIgnoreCase(type))
            return TWITTER;
        else if ( RokoShareChannelType.FACEBOOK.typeAsString.equalsIgnoreCase(type))
            return FACEBOOK;
        else if ( RokoShareChannelType.COPY.typeAsString.equalsIgnoreCase(type))
            return COPY;
        else
            return null;
    }
}
