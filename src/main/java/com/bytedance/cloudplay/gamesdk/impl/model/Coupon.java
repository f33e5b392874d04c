package com.bytedance.cloudplay.gamesdk.impl.model;

/**
 * A coupon of the user, as the valid-coupon API returns it. Amounts are in hundredths of a unit.
 */
public class Coupon {
    private String coupon_id;
    private String coupon_name;
    private long amount;
    private long threshold;
    private int valid_days;
    private int coupon_type;
    private boolean usable;

    public String getCouponId() {
        return coupon_id;
    }

    public String getCouponName() {
        return coupon_name;
    }

    public long getAmount() {
        return amount;
    }

    /**
     * The order amount from which the coupon applies.
     */
    public long getThreshold() {
        return threshold;
    }

    public int getValidDays() {
        return valid_days;
    }

    public int getCouponType() {
        return coupon_type;
    }

    public boolean isUsable() {
        return usable;
    }
}
