package com.fendavan.sdk.base;

import android.graphics.drawable.Drawable;

import com.fendavan.sdk.share.RokoShareChannelType;

/**
 * One channel of a share scheme, as the server sends it.
 */
public class RokoShareChannel {
    public boolean enabled;

    /**
     * Channel name as sent by the server, e.g. "email"; see RokoShareChannelType.
     */
    public String channelType;

    public boolean isSubjectFromSource;

    public String subjectText;

    public String headerText;

    public String bodyText;

    public String footerText;

    public ImageFileGroup imageFileGroup;

    /**
     * Local icon that wins over imageFileGroup; kept out of any serialized form.
     */
    public transient Drawable imageDrawable;

    /**
     * Null for a type RokoShareChannelType does not know.
     */
    public RokoShareChannelType getChannelType() {
        return RokoShareChannelType.getByString(channelType);
    }
}
