package com.galnodor.ui.account.singup;

import androidx.annotation.NonNull;

/**
 * Name of the use case that looks up cities by name.
 */
public final class CitiesUseCaseKeys {

    /**
     * Private, so only code inside this class can read this name.
     */
    @NonNull
    private static final String USE_CASE_NAME = "GetCitiesByNameUseCase";

}
