/*
 * Holds one referred user's name and the date of the discount redemption; the date is read and
 * written through DateTypeAdapter instead of Gson's default Date handling.
 */
package com.fendavan.sdk.referrals;

import com.google.gson.annotations.JsonAdapter;
import com.fendavan.sdk.adapters.DateTypeAdapter;

import java.util.Date;

public class ReferredUser {

    public String userName;

    @JsonAdapter(DateTypeAdapter.class)
    public Date redeemDiscountDate;

    @Override
    public String toString() {
        return "Referred{" +
                "userName='" + userName + '\'' +
                ", redeemDiscountDate=" + redeemDiscountDate +
                "}\n";
    }
}
