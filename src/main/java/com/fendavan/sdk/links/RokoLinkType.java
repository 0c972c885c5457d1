/*
 * Lists three link types, each paired with a lowercase string.
 */
package com.fendavan.sdk.links;

public enum RokoLinkType {
    REFERRAL("referral"),
    SHARE("share"),
    PROMO("promo");

    private String typeAsString;

    private RokoLinkType(String typeAsString) {
        this.typeAsString = typeAsString;
    }

    public String getTypeAsString() {
        return typeAsString;
    }

    /**
     * Matches case-insensitively, so "Promo" gives PROMO; unknown text and null input both return
     * null.
     */
    public static RokoLinkType getByString(String str) {
        if ("referral".equalsIgnoreCase(str)) return REFERRAL;
        if ("share".equalsIgnoreCase(str)) return SHARE;
        if ("promo".equalsIgnoreCase(str)) return PROMO;
        return null;
    }
}
