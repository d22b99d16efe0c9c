package com.galnodor.ui.account.singup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;

/**
 * Sign-up screen contract; implementations must accept the arguments marked nullable below.
 */
public interface SignUpView {
    void showLoading();

    void hideLoading();

    void showNetworkError();

    /**
     * Only error method here whose message may be null.
     */
    void showPhoneError(@Nullable String message);

    void showNameError(@NonNull String message);

    void showCities(@NonNull List<String> cities);

    void showCountryError(@NonNull String message);

    void showAddress(@NonNull String street, @NonNull String number);

    void showFieldError(@NonNull String message, int step);

    void showStep(int step);

    void showEmptyState();

    /**
     * Either the date or its text form may be null.
     */
    void setBirthDate(@Nullable final Date birthDate, @Nullable final String birthDateString);

    void onSignUpSuccess();

    void navigateToHome();

    void navigateToLogin();

    void hideKeyboard();

    void showMotherName();

    void showHomeView();

}
