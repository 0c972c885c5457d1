/*
 * One promo code from the user's list, with its discount details.
 */
package com.fendavan.sdk.promo;

public class RokoPromoCode {
    public String promoCode;
    public Data discount;
}
