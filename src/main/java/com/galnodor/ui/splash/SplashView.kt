package com.galnodor.ui.splash

import com.parse.ParseObject

/**
 * The splash screen as its presenter drives it.
 */
interface SplashView {

    /** The Facebook app id and client token the server supplies. */
    fun fillCredentials(apiKey: String, clientToken: String)

    /** Settings loaded; the client is null when nobody is signed in. */
    fun onReady(client: ParseObject?)

    /** The settings could not be loaded. */
    fun showError()

    fun onLoggedOut()

    /** The session ended on the server: the user signs in again. */
    fun showLogin()
}
