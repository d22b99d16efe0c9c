/*
 * Robolectric tests that start SplashActivity and check where it sends the user. A signed-out user
 * goes to LoginActivity, and a signed-in user with a Cliente row goes to MainActivity. When the
 * Parse server cannot be reached, an AlertDialog appears with the retry string on its positive
 * button. Every test starts with no cached user because signOut runs first. Backend rows made by a
 * test are recorded in created, and tearDown deletes them before TestBackend.resetParse.
 */
package com.galnodor.ui.splash

import android.content.Intent
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.ui.account.LoginActivity
import com.galnodor.ui.main.MainActivity
import com.galnodor.waitFor
import com.parse.Parse
import com.parse.ParseUser
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start: the splash loads the settings from the local backend and routes the user on.
 */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val created = mutableListOf<Pair<String, String>>()

    @Before
    fun signOut() {
        ParseUser.logOut()
    }

    @After
    fun tearDown() {
        // Reversed, so the Cliente row is deleted before the _User it points to; installation rows
        // are inserted at index 0 and so are deleted last.
        created.reversed().forEach { (className, id) -> TestBackend.delete(className, id) }
        TestBackend.resetParse()
    }

    @Test
    fun newInstallGoesToSignIn() {
        assertEquals(LoginActivity::class.java.name, nextScreen()?.component?.className)
    }

    @Test
    fun signedInClientGoesToMainScreen() {
        // The time stamp gives each run its own username.
        val username = "splash-test-" + System.currentTimeMillis()
        val userId = TestBackend.createUser(username, "secret123").also { created += "_User" to it }
        // Holds a pointer to the new user, ativo true, and an ACL that gives only that user read
        // and write.
        val clientFields = JSONObject()
            .put("user", TestBackend.pointer("_User", userId))
            .put("nome", "Splash Test")
            .put("ativo", true)
            .put("ACL", JSONObject().put(userId, JSONObject().put("read", true).put("write", true)))
        created += "Cliente" to TestBackend.create("Cliente", clientFields)
        ParseUser.logIn(username, "secret123")

        assertEquals(MainActivity::class.java.name, nextScreen()?.component?.className)
        // Looks up the installation rows that point at the user after the splash has run; when
        // none are found, created is left as it was.
        TestBackend.find("_Installation", JSONObject().put("user", TestBackend.pointer("_User", userId)))
            .let { for (i in 0 until it.length()) created.add(0, "_Installation" to it.getJSONObject(i).getString("objectId")) }
    }

    @Test
    fun serverDownShowsRetryDialog() {
        TestBackend.resetParse()
        Parse.initialize(
            Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .applicationId("galnodor").clientKey("galnodor-client")
                .server("http://127.0.0.1:9/parse/").maxRetries(0).enableLocalDataStore().build()
        )
        Robolectric.buildActivity(SplashActivity::class.java).setup()

        // Only a dialog that is showing counts, and the cast throws if the latest dialog is not an
        // AlertDialog.
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as AlertDialog?
        assertNotNull(dialog)
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app.getString(R.string.retry), dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).text)
    }

    /** Starts the splash and waits for the screen it opens next. */
    private fun nextScreen(): Intent? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Reading nextStartedActivity takes the intent off Robolectric's queue, so it can be read
        // only once.
        return waitFor { shadowOf(splash).nextStartedActivity }
    }
}
