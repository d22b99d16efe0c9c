/*
 * Callbacks through which the splash presenter reports the server-supplied credentials, the loaded
 * settings or a load failure, and a session that has ended.
 */
package com.galnodor.ui.splash;

import com.parse.ParseObject;

/**
 * The splash screen as its presenter drives it.
 */
public interface SplashView {

    /** The Facebook app id and client token the server supplies. */
    void setApiCredentials(String apiKey, String clientToken);

    /** Settings loaded; the client is null when nobody is signed in. */
    void onReady(ParseObject client);

    /** The settings could not be loaded. */
    void showError();

    void logOutFacebook();

    /** The session ended on the server: the user signs in again. */
    void showLogoutDialog();
}
