package com.galnodor.ui.account.singup;

import nullability.NonNull2;
import nullability.Nullable2;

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
    void showPhoneError(@Nullable2 String message);

    void showNameError(@NonNull2 String message);

    void showCities(@NonNull2 List<String> cities);

    void showCountryError(@NonNull2 String message);

    void showAddress(@NonNull2 String street, @NonNull2 String number);

    void showFieldError(@NonNull2 String message, int step);

    void showStep(int step);

    void showEmptyState();

    /**
     * Either the date or its text form may be null.
     */
    void setBirthDate(@Nullable2 final Date birthDate, @Nullable2 final String birthDateString);

    void onSignUpSuccess();

    void navigateToHome();

    void navigateToLogin();

    void hideKeyboard();

}
