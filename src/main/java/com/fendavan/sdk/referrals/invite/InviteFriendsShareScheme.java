package com.fendavan.sdk.referrals.invite;

import com.fendavan.sdk.base.Navigation;
import com.fendavan.sdk.base.Preview;
import com.fendavan.sdk.base.RokoReferralsChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Referral share sheet settings from /referrals/settings/share.
 */
public class InviteFriendsShareScheme {
    public String backgroundColor;

    public Preview preview;

    public Navigation navigation;

    public List<RokoReferralsChannel> channels;

    /**
     * A new list of the enabled channels in server order; empty when channels is null.
     */
    public List<RokoReferralsChannel> getEnabledChannels() {
        List<RokoReferralsChannel> list = new ArrayList<RokoReferralsChannel>();
        if (channels != null) {
            for (RokoReferralsChannel c : channels) {
                if (c.enabled)
                    list.add(c);
            }
        }
        return list;
    }

    /**
     * Case-sensitive, like InviteFriendsShareChannelType.getByString; null when absent.
     */
    public RokoReferralsChannel getChannel(String type) {
        if (channels != null) {
            for (RokoReferralsChannel c : channels) {
                if (type != null && type.equals(c.channelType))
                    return c;
            }
        }
        return null;
    }
}
