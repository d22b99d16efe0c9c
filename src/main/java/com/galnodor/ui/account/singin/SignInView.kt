package com.galnodor.ui.account.singin

import androidx.annotation.StringRes
import com.galnodor.models.CountryConfig

/**
 * Sign-in screen contract, driven by [SignInPresenter].
 */
interface SignInView {

    fun showFacebookLogin()

    /** Asks whether to go on to sign-up without a phone number. */
    fun showConfirmDialog()

    fun navigateToNextStep(countryIsoCode: String? = null, phoneCode: String? = null)

    fun onCountryConfig(countryConfig: CountryConfig)

    fun showRecoveryOptions(withSms: Boolean)

    fun showNetworkError()

    fun showGenericError()

    fun showMessage(@StringRes messageCode: Int)

    fun showSmsConfirmation(withSms: Boolean)

    fun showFieldError(focusInput: String, @StringRes messageCode: Int)

    fun shareNumber(number: String)

    fun goToMainScreen()

    fun showPasswordLogin()

    fun refreshCountry()

    fun showHelpWhatsApp()
}
