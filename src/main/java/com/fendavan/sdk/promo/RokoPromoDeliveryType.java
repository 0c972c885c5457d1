package com.fendavan.sdk.promo;

/**
 * Possible values:
 * UNKNOWN - promocode delivery type is not specified;
 * PUSH - the delivery type is push notification;
 * EVENT - event;
 * LINK - link.
 */
public enum RokoPromoDeliveryType {
    UNKNOWN,
    PUSH,
    EVENT,
    LINK
}
