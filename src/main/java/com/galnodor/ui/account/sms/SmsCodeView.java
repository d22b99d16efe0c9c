/*
 * View contract for the SMS code screen, adding to BaseView the phone number, code errors, a
 * seconds countdown and messages.
 */
package com.galnodor.ui.account.sms;

import com.galnodor.ui.base.BaseView;
import androidx.annotation.NonNull;

public interface SmsCodeView extends BaseView {

    void showPhoneNumber(@NonNull String phoneNumber);

    void showCodeError(@NonNull String message, int period);

    void showCountdown(int seconds);

    void showMessage(@NonNull String message);

}
