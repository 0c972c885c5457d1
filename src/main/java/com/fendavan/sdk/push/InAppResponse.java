/*
 * JSON model of an overlay fetched from the server; PushNotificationHelper reads its name and
 * campaign fields for analytics. The wrapper holds one InAppData, which holds the preview text and
 * image, the left and right navigation buttons and the share settings. Each nested type declares a
 * fixed serialVersionUID. A few helper methods turn server strings into Android values: a color
 * int, a text gravity and the list of enabled share channels.
 */
package com.fendavan.sdk.push;

import android.text.TextUtils;
import android.view.Gravity;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BaseResponse;
import com.fendavan.sdk.base.ImageFileGroup;
import com.fendavan.sdk.base.RokoShareChannel;
import com.fendavan.sdk.base.TextFont;
import com.fendavan.sdk.tools.RokoColorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InAppResponse extends BaseResponse {
    private static final long serialVersionUID = -1128397432985320351L;

    public InAppData data;

    public static class InAppData extends BaseObject {
        private static final long serialVersionUID = -7708392718764663042L;
        /**
         * pushNotificationSent reads this without a null check, so an overlay response is expected
         * to carry a data object.
         */
        public String name;
        public String createDate;
        public String updateDate;
        public String backgroundColor;
        /**
         * Optional; pushNotificationSent adds campaignId and campaignName to its event only when
         * they are non-null.
         */
        public String campaignId;
        public String campaignName;
        public OverlayPreview preview;
        public InAppNavigation navigation;
        public InAppShare share;

        /**
         * The color is stored as the server's string and converted by RokoColorUtils on every
         * call.
         */
        public int getBackgroundColor() {
            return RokoColorUtils.getColor(backgroundColor);
        }
    }

    public static class OverlayPreview implements Serializable {
        private static final long serialVersionUID = 3925826047882372539L;
        public String messageText;
        public TextFont messageTextFont;
        public String messageTextAlignment;
        public boolean showImage;
        public ImageFileGroup imageFileGroup;

        /**
         * Maps the server's alignment word to a Gravity constant, for example "center" gives
         * CENTER_HORIZONTAL and "justify" gives FILL_HORIZONTAL. Matching is case-sensitive, so
         * null, empty or unknown words such as "Center" fall through to NO_GRAVITY.
         */
        public int getMessageTextAlignment() {
            if (!TextUtils.isEmpty(messageTextAlignment)) {
                if ("center".equals(messageTextAlignment))
                    return Gravity.CENTER_HORIZONTAL;
                else if ("left".equals(messageTextAlignment))
                    return Gravity.LEFT;
                else if ("right".equals(messageTextAlignment))
                    return Gravity.RIGHT;
                else if ("justify".equals(messageTextAlignment))
                    return Gravity.FILL_HORIZONTAL;
            }

            return Gravity.NO_GRAVITY;
        }
    }

    public static class InAppNavigation implements Serializable {
        private static final long serialVersionUID = 5542218352709389166L;
        public NaviButton leftButton;
        public NaviButton rightButton;
    }

    public static class NaviButton implements Serializable {
        private static final long serialVersionUID = -6175796351667279837L;
        public boolean enabled;
        public String action;
        public ImageFileGroup imageFileGroup;
        public LinkTarget linkTarget;
    }

    public static class LinkTarget extends BaseObject {
        private static final long serialVersionUID = 9111907215627734697L;
        public String name;
        public String description;
    }

    public static class InAppShare implements Serializable {
        private static final long serialVersionUID = 5712637113254774544L;
        public boolean enabled;
        public String promptText;
        public TextFont promptTextFont;
        public List<RokoShareChannel> channels;

        /**
         * Builds a new list on each call and never returns null. Null channels gives an empty
         * list, and channels [a enabled, b disabled, c enabled] give [a, c] in their original
         * order.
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
    }
}
