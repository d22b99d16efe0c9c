package com.galnodor.ui.passwordrecovery;

import androidx.annotation.NonNull;

public interface PasswordRecoveryView {
    void showRecoveryFieldError(@NonNull String message, int viewId);

    void setStep(int step);

    void showRecoveryLoading();

    void hideRecoveryLoading();

    /**
     * Takes two int parts of the countdown, minutes before seconds.
     */
    void showCountdown(int minutes, int seconds);

    void showRecoveryError();

    void showCodeSent();

    void onRecoverySuccess();

    void showNewPassword();

}
