package com.galnodor.ui.coupons;

import nullability.NonNull2;

import com.parse.ParseObject;

public interface CouponDetailView {
    void showCoupon(@NonNull2 ParseObject coupon);

    /**
     * Discount type and amount arrive as raw ints.
     */
    void showDiscount(int type, int amount);

    void showCouponApplied();

    void showCouponError();
}
