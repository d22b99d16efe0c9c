package com.galnodor.ui.account.sms;

import base.BaseView;
import nullability.NonNull2;

/**
 * Extends BaseView, so implementers also provide its members.
 */
public interface SmsCodeView extends BaseView {

    void showPhoneNumber(@NonNull2 String phoneNumber);

    void showCodeError(@NonNull2 String message, int period);

    void showCountdown(int seconds);

    void showMessage(@NonNull2 String message);

}
