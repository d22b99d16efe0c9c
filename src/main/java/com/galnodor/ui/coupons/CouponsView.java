package com.galnodor.ui.coupons;

import androidx.annotation.Nullable;

import com.parse.ParseObject;

import java.util.List;

public interface CouponsView {


    /**
     * Both the list and the active coupon id may be null.
     */
    void showCoupons(@Nullable List<? extends ParseObject> coupons, @Nullable String activeCouponId);

    void showMessage(int message);

    void hideCoupons();
}
