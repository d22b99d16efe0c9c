/*
 * Drives the sign-up screen from the server configuration: init reveals optional fields, the view
 * feeds in city search results, the chosen city and the birth date, and submit checks all of it
 * before any server call. Server work runs in coroutines off the main thread and hops back to it
 * for each view update. When SMS is active, the checked form waits in pending until
 * onPhoneConfirmed resumes it; otherwise submit registers at once. register then leads either to
 * the photo step, which onPhotoResult completes, or straight to finish.
 */
package com.galnodor.ui.account.singup

import com.galnodor.R
import com.galnodor.data.SessionManager
import com.galnodor.models.Client
import com.galnodor.models.CountryInfo
import com.galnodor.ui.base.BasePresenter
import com.galnodor.utils.DigitUtils
import com.galnodor.utils.FormValidator
import com.galnodor.utils.ViewUtils
import com.parse.ParseException
import com.parse.ParseObject
import kotlinx.coroutines.launch
import java.util.Date

/**
 * Registration: checks the form, has the phone confirmed by SMS when the server asks for it,
 * creates the Parse user and its Cliente row, then takes the photo when one is required.
 */
class SignUpPresenter(
    private val view: SignUpView,
    private val model: SignUpModel,
    private val sessionManager: SessionManager
) : BasePresenter() {

    /**
     * Raw form values from the view. A gender below zero means none was chosen, and a blank
     * referrer or phoneCode counts as absent.
     */
    data class Data(
        val firstName: String,
        val lastName: String,
        val email: String?,
        val password: String,
        val passwordConfirm: String,
        val phone: String?,
        val phoneCode: String?,
        val city: String,
        val termsAccepted: Boolean,
        val referrer: String,
        val gender: Int,
        val country: CountryInfo,
        val cpf: String? = null,
        val motherName: String? = null
    )

    private val config get() = sessionManager.config
    /**
     * Results of the last city search. selectCity indexes into this list, so an index refers to
     * the latest search.
     */
    private var cities: List<ParseObject> = emptyList()
    private var selectedCity: ParseObject? = null
    private var birthDate: Date? = null
    /** The checked form, kept while the phone is confirmed by SMS. */
    private var pending: Data? = null
    /** The client just created, kept until its photo is saved. */
    private var client: Client? = null

    init {
        // The fields the server settings ask for.
        if (config.requestGender) view.showGenderField()
        if (config.requestBirthDate) view.showBirthDateField()
        if (config.motherNameRequired) view.showMotherName()
        if (config.requestPassengerCpf) view.showCpfField()
        if (config.referrerEnabled) view.showReferrerField()
    }

    fun submit(data: Data) {
        val error = validate(data)
        if (error != null) {
            view.showFieldError(error.first, error.second)
            return
        }
        // Terms are checked only after every field passes, and the dialog opens only when at least
        // one link is configured.
        if (!data.termsAccepted) {
            view.showFieldError("ERROR_TERMS", R.string.sign_up_error_terms)
            val terms = config.useTermLink.optString("link")
            val privacy = config.privacyLink.optString("link")
            if (terms.isNotEmpty() || privacy.isNotEmpty()) view.showTerms(terms, privacy)
            return
        }
        launch {
            try {
                // The server checks run in this order: a taken username, then a referrer the
                // server rejects, then either the SMS detour or direct registration.
                when {
                    model.isRegistered(username(data)) -> showError("ERROR_PHONE", R.string.sign_up_error_phone_taken)
                    data.referrer.isNotBlank() && !model.isValidReferrer(data.referrer) ->
                        showError("ERROR_REFERRER", R.string.sign_up_error_referrer)
                    config.smsActive -> {
                        pending = data
                        ViewUtils.runOnMainThread { view.askSmsConfirmation() }
                    }
                    else -> register(data, false)
                }
            } catch (e: ParseException) {
                onServerError(e)
            }
        }
    }

    /** The first form error as (field key, message), or null when the form is complete. */
    private fun validate(data: Data): Pair<String, Int>? {
        // The typed city must match the name of the picked search result, ignoring case and
        // surrounding spaces, so editing the text after picking fails here.
        val city = selectedCity?.getString(CITY_NAME)
        // Checks run in this order and only the first failure is reported, so a blank first name
        // hides a bad email.
        return when {
            data.firstName.isBlank() -> "ERROR_NAME" to R.string.sign_up_error_name
            FormValidator.validateFullName("${data.firstName.trim()} ${data.lastName.trim()}") !=
                FormValidator.NameValidationResult.SUCCESS -> "ERROR_NAME" to R.string.sign_up_error_full_name
            data.email != null && !FormValidator.isValidEmail(data.email) -> "ERROR_EMAIL" to R.string.sign_up_error_email
            data.password.length < 6 -> "ERROR_PASSWORD" to R.string.sign_up_error_password
            !FormValidator.isValidPasswordPair(data.password, data.passwordConfirm) ->
                "ERROR_PASSWORD_CONFIRM" to R.string.sign_up_error_password_confirm
            // The phone is checked in international form, calling code included, against the
            // chosen country's ISO code.
            !FormValidator.isValidPhone("+" + phoneCode(data) + data.phone.orEmpty(), data.country.isoCode) ->
                "ERROR_PHONE" to R.string.sign_up_error_phone
            config.motherNameRequired && data.motherName.isNullOrBlank() ->
                "ERROR_MOTHER_NAME" to R.string.sign_up_error_mother_name
            config.requestPassengerCpf && !data.country.isForeign() && !FormValidator.isValidCpf(data.cpf.orEmpty()) ->
                "ERROR_CPF" to R.string.sign_up_error_cpf
            city == null || !city.equals(data.city.trim(), ignoreCase = true) -> "ERROR_CITY" to R.string.EXT_ERROR
            config.requestGender && data.gender < 0 -> "ERROR_GENDER" to R.string.sign_up_error_gender
            config.requestBirthDate && birthDate == null -> "ERROR_BIRTH_DATE" to R.string.sign_up_error_birth_date
            // A referrer code is optional, but when given it must have exactly ten characters;
            // whether it exists is checked later on the server.
            data.referrer.isNotBlank() && data.referrer.length != 10 -> "ERROR_REFERRER" to R.string.sign_up_error_referrer
            else -> null
        }
    }

    /**
     * ifBlank turns a blank phoneCode into null, so the country's calling code is used instead.
     */
    private fun phoneCode(data: Data) = DigitUtils.unmask(data.phoneCode?.ifBlank { null } ?: data.country.phoneCode)

    /**
     * The username is the calling code followed by the phone digits, e.g. code 55 and phone
     * 11987654321 give 5511987654321.
     */
    private fun username(data: Data) = phoneCode(data) + data.phone.orEmpty()

    private suspend fun register(data: Data, smsVerified: Boolean) {
        // selectedCity is non-null here because validate rejects a missing city. The created
        // client is kept for onPhotoResult.
        client = model.signUp(data, username(data), selectedCity!!, birthDate, smsVerified, config.preApproveRegistration)
        // When a photo is required, the flow pauses here and resumes in onPhotoResult.
        if (config.photoRequired) ViewUtils.runOnMainThread { view.showPhotoStep() } else finish()
    }

    /** The account is complete: its session is closed and the user signs in with it. */
    private suspend fun finish() {
        model.logOut()
        ViewUtils.runOnMainThread {
            view.showMessage(R.string.sign_up_done)
            view.navigateToLogin()
        }
    }

    private suspend fun showError(field: String, message: Int) = ViewUtils.runOnMainThread { view.showFieldError(field, message) }

    /**
     * Maps the server's error codes to a field error; connection failures and unknown codes show a
     * general message instead.
     */
    private suspend fun onServerError(e: ParseException) = when (e.code) {
        ParseException.USERNAME_TAKEN -> showError("ERROR_PHONE", R.string.sign_up_error_phone_taken)
        ParseException.EMAIL_TAKEN -> showError("ERROR_EMAIL", R.string.sign_up_error_email_taken)
        ParseException.INVALID_EMAIL_ADDRESS -> showError("ERROR_EMAIL", R.string.sign_up_error_email)
        ParseException.CONNECTION_FAILED -> ViewUtils.runOnMainThread { view.showMessage(R.string.login_network_error_message) }
        else -> ViewUtils.runOnMainThread { view.showMessage(R.string.sign_up_error_generic) }
    }

    fun selectCity(index: Int) {
        // An index outside the last search result leaves no city selected, which validate then
        // reports.
        selectedCity = cities.getOrNull(index)
    }

    fun searchCities(query: String, callback: SearchCallback) {
        launch {
            try {
                // A failed search only logs the error: the callback is not called and the previous
                // list is kept.
                cities = model.searchCities(query)
                val names = cities.mapNotNull { it.getString(CITY_NAME) }
                ViewUtils.runOnMainThread { callback.onCitiesFound(names) }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
    }

    fun setBirthDate(date: Date) {
        birthDate = date
    }

    fun onPhotoResult(photo: ByteArray?) {
        val current = client
        // A photo can only be saved after register has created the client.
        if (photo == null || current == null) {
            view.showMessage(R.string.error_invalid_photo)
            return
        }
        launch {
            try {
                model.savePhoto(current, photo)
                finish()
            } catch (e: ParseException) {
                onServerError(e)
            }
        }
    }

    /** The phone was confirmed by SMS (its digits come back from the code screen). */
    fun onPhoneConfirmed(phone: String) {
        val data = pending ?: return
        launch {
            try {
                // The digits returned by the SMS screen replace the form's phone, and the account
                // is marked as SMS-verified.
                register(data.copy(phone = phone), true)
            } catch (e: ParseException) {
                onServerError(e)
            }
        }
    }

    companion object {
        private const val CITY_NAME = "nome"
    }
}
