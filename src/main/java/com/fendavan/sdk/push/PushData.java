/*
 * Plain holder for an opened push: message id, text, sender, promo, overlay and conversation ids,
 * and the parsed payload, filled by RokoPush.notificationOpened.
 */
package com.fendavan.sdk.push;

import java.util.Map;

public class PushData {
    public String rkMsgId;
    public String message;
    public String from;
    public String collapseKey;
    public String promoCode;
    public String overlayId;
    public String promoCampaignId;
    public String conversationId;
    public Map payload;
}
