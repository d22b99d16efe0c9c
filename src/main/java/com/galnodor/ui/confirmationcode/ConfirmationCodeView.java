package com.galnodor.ui.confirmationcode;

public interface ConfirmationCodeView {
    /**
     * true enables the resend action, false disables it.
     */
    void setResendEnabled(boolean b);

}
