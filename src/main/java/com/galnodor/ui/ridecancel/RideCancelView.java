package com.galnodor.ui.ridecancel;

import nullability.NonNull2;

public interface RideCancelView {
    void setCancelReason(int checkedId);

    /**
     * Both message strings are required.
     */
    void showCancelMessage(@NonNull2 String message, @NonNull2 String message2);

    void dismissCancel();

}
