/*
 * Keys looked up in push intent extras and Bundles across the push code, such as rkMsgId for the
 * message id and overlayId for overlays; changing a value changes which extra is read.
 */
package com.fendavan.sdk.push;

public class RokoPushConstants {

    public static final String EXTRA_OVERLAY_ID = "overlayId";
    public static final String EXTRA_MSG_ID = "rkMsgId";
    public static final String EXTRA_LINK_TARGET = "linkTarget";
    public static final String EXTRA_PROMO_CAMPAIGN_ID = "promoCampaignId";
    public static final String EXTRA_CONVERSATION_ID = "conversationId";
    public static final String EXTRA_IS_PLAY_SOUND = "isPlaySound";

}
