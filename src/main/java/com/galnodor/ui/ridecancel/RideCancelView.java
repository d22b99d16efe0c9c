package com.galnodor.ui.ridecancel;

import androidx.annotation.NonNull;

public interface RideCancelView {
    void setCancelReason(int checkedId);

    /**
     * Both the title and the message are required.
     */
    void showCancelMessage(@NonNull String title, @NonNull String message);

    void dismissCancel();

}
