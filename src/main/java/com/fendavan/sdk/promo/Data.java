/*
 * Plain field holder for a discount as parsed from JSON: its value, type, limit, date range, usage
 * flags and the reason use is denied.
 */
package com.fendavan.sdk.promo;

public class Data {
    public double value;
    public String type;
    public double limit;
    public String startDate;
    public String endDate;
    public boolean isAlwaysActive;
    public boolean isSingleUseOnly;
    public boolean autoApplyOnOpen;
    public boolean cannotBeCombined;
    public boolean canBeUsed;
    public String denyReason;
}
