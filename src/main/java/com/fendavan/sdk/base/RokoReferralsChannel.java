package com.fendavan.sdk.base;

import android.graphics.drawable.Drawable;

/**
 * One channel of the referral share scheme; channelType is read through
 * InviteFriendsShareChannelType.getByString.
 */
public class RokoReferralsChannel {
    public boolean enabled;

    public String channelType;

    public String subjectText;

    public String headerText;

    public String bodyText;

    public String footerText;

    public ImageFileGroup imageFileGroup;

    public transient Drawable imageDrawable;
}
