package com.galnodor.ui.coupons;

import androidx.annotation.Nullable;

import com.parse.ParseObject;

import java.util.List;

public interface CouponsView {


    /**
     * Both the list and the warning may be null.
     */
    void showCoupons(@Nullable List<? extends ParseObject> objects, @Nullable String warning);

    void showMessage(int message);

    void hideCoupons();
}
