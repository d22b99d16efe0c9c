/*
 * Screen operations that the sign-in presenter calls to show each step and error.
 */
package com.galnodor.ui.account.singin;

import androidx.annotation.StringRes;

import com.galnodor.models.CountryConfig;

/**
 * Sign-in screen contract, driven by {@link SignInPresenter}.
 */
public interface SignInView {

    void showFacebookLogin();

    /** Asks whether to go on to sign-up without a phone number. */
    void showConfirmDialog();

    /**
     * Either argument may be null, as the default overload shows.
     */
    void navigateToNextStep(String countryIsoCode, String phoneCode);

    /** Goes on to sign-up with no country or phone given. */
    default void navigateToNextStep() {
        navigateToNextStep(null, null);
    }

    void onCountryConfig(CountryConfig countryConfig);

    void showRecoveryOptions(boolean withSms);

    void showNetworkError();

    void showGenericError();

    void showMessage(@StringRes int messageCode);

    /**
     * withSms tells the screen whether SMS recovery is active in the server config.
     */
    void confirmPasswordRequest(boolean withSms);

    /**
     * focusInput names the field to mark, e.g. "ERROR_PASSWORD" for the password.
     */
    void showFieldError(String focusInput, @StringRes int messageCode);

    void shareNumber(String number);

    void goToMainScreen();

    void showPasswordLogin();

    void refreshCountry();

    void showHelpWhatsApp();
}
