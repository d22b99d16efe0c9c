package com.galnodor.ui.confirmationcode;

public interface ConfirmationCodeView {
    /**
     * true turns the confirmation code on, false turns it off.
     */
    void setConfirmationCodeEnabled(boolean enabled);

}
