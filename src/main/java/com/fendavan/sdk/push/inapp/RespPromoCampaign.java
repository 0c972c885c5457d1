/*
 * Holds a promo campaign result: the outer result carries one PromoCampaign in data, whose preview
 * keeps the display settings for the promo message. PromoPreview turns its alignment string into
 * an Android Gravity constant and passes its colour string to RokoColorUtils, so views receive
 * values they can apply directly.
 */
package com.fendavan.sdk.push.inapp;

import android.text.TextUtils;
import android.view.Gravity;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BasicResult;
import com.fendavan.sdk.base.ImageFileGroup;
import com.fendavan.sdk.base.TextFont;
import com.fendavan.sdk.push.InAppResponse;
import com.fendavan.sdk.tools.RokoColorUtils;

import java.io.Serializable;

public class  RespPromoCampaign extends BasicResult {

    private static final long serialVersionUID = 1677163710553482915L;

    public PromoCampaign data;

    public static class PromoCampaign extends BaseObject {
        private static final long serialVersionUID = 8280922096033103142L;

        public String refInfo;
        public PromoPreview preview;
        public String status;
        public String promoCode;
    }

    public static class PromoPreview implements Serializable {
        private static final long serialVersionUID = -8647604213651372995L;

        public boolean showImage;
        public ImageFileGroup imageFileGroup;
        public String messageText;
        public TextFont messageTextFont;
        public TextFont promoCodeFont;
        public String messageTextAlignment;
        public String backgroundColor;
        public InAppResponse.InAppNavigation navigation;
        public InAppResponse.InAppShare share;

        /**
         * Maps the exact lowercase strings center, left and right to CENTER_HORIZONTAL, LEFT and
         * RIGHT. Null, empty, other casing such as Center, or any other value all fall through to
         * NO_GRAVITY.
         */
        public int getMessageTextAlignment() {
            if (!TextUtils.isEmpty(messageTextAlignment)) {
                if ("center".equals(messageTextAlignment)) {
                    return Gravity.CENTER_HORIZONTAL;
                } else if ("left".equals(messageTextAlignment)) {
                    return Gravity.LEFT;
                } else if ("right".equals(messageTextAlignment)) {
                    return Gravity.RIGHT;
                }
            }

            return Gravity.NO_GRAVITY;
        }

        /**
         * Parsing of the stored colour string is left to RokoColorUtils.getColor, and its int
         * result is returned as is.
         */
        public int getBackgroundColor() {
            return RokoColorUtils.getColor(backgroundColor);
        }
    }
}
