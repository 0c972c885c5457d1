/*
 * Holds the state of one referral discount on top of BaseObject; toString appends each field on
 * its own line after the base object's text.
 */
package com.fendavan.sdk.referrals;

import com.fendavan.sdk.base.BaseObject;

public class Discount extends BaseObject {
    public boolean isActive;
    public boolean canBeUsed;
    public boolean enabled;
    public double value;
    public String type;

    @Override
    public String toString() {
        return super.toString() + "\n" +
                "isActive: " + isActive + "\n" +
                "canBeUsed: " + canBeUsed + "\n" +
                "enabled: " + enabled + "\n" +
                "value: " + value + "\n" +
                "type: " + type;
    }
}
