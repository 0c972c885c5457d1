package com.fendavan.sdk.share;

import com.fendavan.sdk.base.Navigation;
import com.fendavan.sdk.base.Preview;
import com.fendavan.sdk.base.RokoShareChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Share sheet settings from /share/settings (or /referrals/settings/share for a referral share).
 */
public class RokoShareScheme {
    public String backgroundColor;

    public Preview preview;

    public Navigation navigation;

    public List<RokoShareChannel> channels;

    /**
     * A new list of the enabled channels in server order; empty when channels is null.
     */
    public List<RokoShareChannel> getEnabledChannels() {
        List<RokoShareChannel> list = new ArrayList<RokoShareChannel>();
        if (channels != null) {
            for (RokoShareChannel c : channels) {
                if (c.enabled)
                    list.add(c);
            }
        }
        return list;
    }

    /**
     * Matches channelType ignoring case, like RokoShareChannelType.getByString; null when absent.
     */
    public RokoShareChannel getChannel(String type) {
        if (channels != null) {
            for (RokoShareChannel c : channels) {
                if (type != null && type.equalsIgnoreCase(c.channelType))
                    return c;
            }
        }
        return null;
    }
}
