package com.fendavan.sdk.push.inapp;

/**
 * What InAppActivity loads for its "_id": an overlay or a promo campaign. Enums are Serializable,
 * so it travels in an intent as "data_type".
 */
public enum InAppType {
    TYPE_OVERLAY,
    TYPE_PROMO
}
