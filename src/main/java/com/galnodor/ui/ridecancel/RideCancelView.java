package com.galnodor.ui.ridecancel;

import androidx.annotation.NonNull;

public interface RideCancelView {
    void setCancelReason(int checkedId);

    /**
     * Both message strings are required.
     */
    void showCancelMessage(@NonNull String message, @NonNull String message2);

    void dismissCancel();

}
