// Stand-in for Parse's Facebook module (com.parse:parsefacebookutils), a sign-in service: every
// login answers that no user signed in (as a cancelled login does).
package com.parse.facebook;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.parse.LogInCallback;

import java.util.Collection;

public final class ParseFacebookUtils {

    private ParseFacebookUtils() {
    }

    /** Answers at once with no user and no error: the login did not take place. */
    public static void logInWithReadPermissionsInBackground(Fragment fragment,
            Collection<String> permissions, LogInCallback callback) {
        callback.done(null, null);
    }

    /** No Facebook screen is ever opened, so no result is ever taken. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
