package com.galnodor.ui.coupons;

import androidx.annotation.NonNull;

import com.parse.ParseObject;

public interface CouponDetailView {
    void showCoupon(@NonNull ParseObject coupon);

    /**
     * Discount type and amount arrive as raw ints.
     */
    void showDiscount(int type, int amount);

    void showCouponApplied();

    void showCouponError();
}
