/*
 * Callbacks a sign-up screen implements: show or hide form fields, fill in the first name, birth
 * date and city, list matching cities, report errors by text or by resource id, and move on to SMS
 * confirmation, the photo step or login.
 */
package com.galnodor.ui.account.singup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;

public interface SignUpView {
    void showGenderField();

    void hideCityField();

    void showCpfField();

    /**
     * The name may be null.
     */
    void setFirstName(@Nullable String name);

    void showNameError(@NonNull String message);

    void showCities(@NonNull List<String> cities);

    void showCountryError(@NonNull String message);

    void showTerms(@NonNull String termsUrl, @NonNull String privacyUrl);

    /**
     * field names the input at fault, and messageRes is a resource id rather than text, so the
     * caller must resolve nothing itself.
     */
    void showFieldError(@NonNull String field, int messageRes);

    void showMessage(int messageRes);

    void showBirthDateField();

    /**
     * Either the date or the city name may be null.
     */
    void setBirthDate(@Nullable final Date birthDate, @Nullable final String cityName);

    void showReferrerField();

    void askSmsConfirmation();

    void navigateToLogin();

    void hideKeyboard();

    void showMotherName();

    void showPhotoStep();

}
