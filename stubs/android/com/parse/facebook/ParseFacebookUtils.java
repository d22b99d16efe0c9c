// Stand-in for Parse's Facebook module (com.parse:parsefacebookutils), which is not served.
// Facebook is a sign-in service; this does what the module does with the served Facebook SDK:
// log in through LoginManager, then sign in to Parse with the "facebook" auth data.
package com.parse.facebook;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import bolts.Task;

public final class ParseFacebookUtils {

    private static CallbackManager callbackManager;

    private ParseFacebookUtils() {
    }

    /** Logs in to Facebook from the fragment, then to Parse; the callback gets the user or why not. */
    public static void logInWithReadPermissionsInBackground(Fragment fragment,
            Collection<String> permissions, LogInCallback callback) {
        try {
            callbackManager = CallbackManager.Factory.create();
            LoginManager manager = LoginManager.getInstance();
            manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    logInWithToken(result.getAccessToken(), callback);
                }

                @Override
                public void onCancel() {
                    callback.done(null, null);
                }

                @Override
                public void onError(FacebookException error) {
                    callback.done(null, new ParseException(error));
                }
            });
            manager.logInWithReadPermissions(fragment, permissions);
        } catch (RuntimeException e) {
            // The SDK is not set up (no app id from the server).
            callback.done(null, new ParseException(e));
        }
    }

    /** Hands the Facebook screen's result to the pending login. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private static void logInWithToken(AccessToken token, LogInCallback callback) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, String> authData = new HashMap<>();
        authData.put("id", token.getUserId());
        authData.put("access_token", token.getToken());
        authData.put("expiration_date", format.format(token.getExpires()));
        ParseUser.logInWithInBackground("facebook", authData).continueWith(task -> {
            Exception error = task.getError();
            callback.done(task.getResult(), error == null ? null
                    : error instanceof ParseException ? (ParseException) error : new ParseException(error));
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
