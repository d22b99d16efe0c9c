/*
 * Runs sign-in against the Parse server. start loads the app configuration, and login either
 * checks whether the account exists or signs in with the password. loadClient then copies the
 * client's data into the session and the local database before moving to the main screen.
 * checkedAccount links the two login calls, so the password step only runs for the account just
 * checked. Facebook sign-in joins the same path through onFacebookLoginResult.
 */
package com.galnodor.ui.account.singin

import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.core.AppState
import com.galnodor.core.config.AppConfig
import com.galnodor.data.SessionManager
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.ui.base.BasePresenter
import com.galnodor.utils.Constants
import com.galnodor.utils.DataSyncer
import com.galnodor.utils.DigitUtils
import com.galnodor.utils.ViewUtils
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import kotlinx.coroutines.launch

/**
 * Sign-in in two steps: the phone (or CPF) is first looked up on the server; a known account then
 * asks for the password, an unknown one goes on to sign-up. The Parse username is the calling code
 * followed by the phone digits, e.g. "5511999990000".
 */
class SignInPresenter(
    private val view: SignInView,
    private val hashKey: String,
    private val configApp: AppConfig,
    private val sessionManager: SessionManager,
    private val database: AppRoomDatabase
) : BasePresenter() {

    /** The account found by the last lookup; cleared whenever the phone or CPF changes. */
    private var checkedAccount: Map<String, String>? = null

    fun start() {
        // The view is updated only after the configuration load returns, and on the main thread.
        launch {
            configApp.load(hashKey)
            ViewUtils.runOnMainThread {
                val config = sessionManager.config
                view.onCountryConfig(sessionManager.getCountry())
                if (config.facebookApiKey.isNotBlank()) view.showFacebookLogin()
                if (config.isWhatsapp && config.contactPhone.isNotBlank()) view.showHelpWhatsApp()
            }
        }
    }

    fun onInputChanged() {
        checkedAccount = null
    }

    fun login(iso: String?, phoneCode: String?, phone: String?, password: String, cpf: String? = null) {
        // A CPF, when given, is used instead of the phone.
        val account = if (cpf != null) mapOf("cpf" to cpf)
        else mapOf("username" to DigitUtils.unmask(phoneCode.orEmpty()) + phone.orEmpty())
        launch {
            try {
                // Maps compare by content, so the lookup runs again when the typed account differs
                // from the checked one, even if a password was entered.
                if (password.isEmpty() || checkedAccount != account) {
                    val registered = ParseCloud.callFunction<Boolean>("checkAccount", account)
                    ViewUtils.runOnMainThread {
                        when {
                            registered -> {
                                checkedAccount = account
                                view.showPasswordLogin()
                            }
                            // An unknown CPF only gets a message; only an unknown phone leads on
                            // to sign-up.
                            cpf != null -> view.showMessage(R.string.sign_in_cpf_not_found)
                            else -> view.navigateToNextStep(iso, phoneCode)
                        }
                    }
                    return@launch
                }
                if (cpf != null) {
                    // The cloud function returns a session token, and become then makes that
                    // session the current user.
                    val token = ParseCloud.callFunction<String>("logInWithCpf", account + ("password" to password))
                    ParseUser.become(token)
                } else {
                    // getValue cannot miss here: without a CPF, the map was built with username.
                    ParseUser.logIn(account.getValue("username"), password)
                }
                loadClient()
            } catch (e: ParseException) {
                ViewUtils.runOnMainThread { onLoginError(e) }
            }
        }
    }

    /** Loads the signed-in user's client the way the splash does, then leaves sign-in. */
    private suspend fun loadClient() {
        try {
            AppState.refreshClient()
        } catch (e: ParseException) {
            // A user without a client row cannot use the app: the session is closed again.
            if (e.code != ParseException.OBJECT_NOT_FOUND) throw e
            ParseUser.logOut()
            // Rethrown under another code because onLoginError would show OBJECT_NOT_FOUND as a
            // wrong password.
            throw ParseException(ParseException.OTHER_CAUSE, e.message)
        }
        // refreshClient finished without error, so the current client is taken as set.
        val client = AppState.getCurrentClient()!!
        sessionManager.setClientId(client.objectId)
        sessionManager.setClientEnabled(client.getBoolean(Constants.KEY_ENABLED))
        client.city?.let { sessionManager.setCityId(it.objectId) }
        if (client.getString(Constants.KEY_REGISTRATION) != null) sessionManager.setRegistered(true)
        // Pinned in the local datastore, so it can be used without the network.
        client.pinInBackground()
        DataSyncer.syncClientData(client.objectId, database, sessionManager)
        // Loaded again with the client's city; a null city leaves it out.
        configApp.load(hashKey, client.city?.objectId)
        // The next screen follows the last ride, so it is read here, before leaving sign-in.
        val ride = ParseQuery.getQuery<ParseObject>(Constants.RIDE_CLASS).whereEqualTo(Constants.CLIENT, client)
            .orderByDescending("createdAt").find().firstOrNull()
        // A client with no rides stores a null ride id.
        sessionManager.setCurrentRideId(ride?.objectId)
        MobAppsApplication.storeRideState(sessionManager, ride)
        ViewUtils.runOnMainThread { view.goToMainScreen() }
    }

    private fun onLoginError(e: ParseException) {
        when (e.code) {
            ParseException.CONNECTION_FAILED -> view.showNetworkError()
            // Parse reports an invalid username or password with this code.
            ParseException.OBJECT_NOT_FOUND -> view.showFieldError("ERROR_PASSWORD", R.string.sign_in_wrong_password)
            else -> view.showGenericError()
        }
    }

    fun onForgotPasswordClicked() {
        view.confirmPasswordRequest(sessionManager.config.smsActive)
    }

    fun onHelpWhatsAppClicked() {
        view.shareNumber(sessionManager.config.contactPhone)
    }

    fun onFacebookLoginResult(user: ParseUser?, e: ParseException?) {
        when {
            e != null -> onLoginError(e)
            user == null -> view.showMessage(R.string.sign_in_facebook_cancelled)
            // A user just created by this Facebook login is asked before going on to sign-up.
            user.isNew -> view.showConfirmDialog()
            else -> launch {
                try {
                    loadClient()
                } catch (ex: ParseException) {
                    ViewUtils.runOnMainThread { onLoginError(ex) }
                }
            }
        }
    }

    /** The user declined to sign up: a session opened by Facebook is closed again. */
    fun cancelRegistration() {
        checkedAccount = null
        // The logout runs in the background, so the view refreshes without waiting for it.
        if (ParseUser.getCurrentUser() != null) ParseUser.logOutInBackground()
        view.refreshCountry()
    }
}
