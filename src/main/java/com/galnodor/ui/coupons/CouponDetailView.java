package com.galnodor.ui.coupons;

import androidx.annotation.NonNull;

import com.parse.ParseObject;

public interface CouponDetailView {
    void showCoupon(@NonNull ParseObject coupon);

    /**
     * Title and message are string resource ids.
     */
    void showMessageDialog(int title, int message);

    void setupPages();

    void hideLoader();
}
