package com.bytedance.cloudplay.gamesdk.impl.model;

/**
 * The coupon types the UI tells apart, by their value in {@link Coupon#getCouponType()}.
 */
public enum CouponType {
    VIP(1);

    private final int value;

    CouponType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
