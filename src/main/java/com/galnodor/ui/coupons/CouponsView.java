package com.galnodor.ui.coupons;

import nullability.Nullable2;

import com.parse.ParseObject;

import java.util.List;

public interface CouponsView {


    /**
     * Both the list and the warning may be null.
     */
    void showCoupons(@Nullable2 List<? extends ParseObject> objects, @Nullable2 String warning);

    void showPage(int page);

    void hideCoupons();
}
