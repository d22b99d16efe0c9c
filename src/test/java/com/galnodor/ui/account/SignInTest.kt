/*
 * Sign-in tests driving LoginActivity against the local backend. The first test uses the seeded
 * accounts: by phone with a wrong and then a right password, then by CPF, each ending on
 * MainActivity as the expected Parse user. The second creates a passenger with one ride and, for
 * each ride status in turn, signs in and checks which screen starts next, deleting its rows in a
 * finally block. Parse is reset after each test.
 */
package com.galnodor.ui.account

import android.view.View
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.data.RideStatus
import com.galnodor.databinding.SignInBinding
import com.galnodor.ui.account.singin.SignInFragment
import com.galnodor.ui.main.MainActivity
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.ui.riderequest.ConfirmActivity
import com.galnodor.waitFor
import com.parse.ParseUser
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.random.Random

/**
 * Sign-in against the local backend: the seeded passenger by phone (after a wrong password), and
 * the second seeded passenger by CPF, both to the main screen; a passenger with a started ride
 * goes on to it, one with a request waiting for a driver to that request.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestBackend.resetParse()

    @Test
    fun signInByPhoneThenByCpf() {
        var screen = openSignIn()
        // The login button stays disabled until a complete phone is typed.
        assertFalse(screen.btnLogin.isEnabled)

        screen.txtPhoneInput.text!!.append("11999990000")
        assertTrue(screen.btnLogin.isEnabled)
        screen.btnLogin.performClick()
        // Submitting a known phone reveals the password field; the wait polls until it is visible.
        waitFor { (screen.txtPassword.visibility == View.VISIBLE).takeIf { it } }

        screen.txtPasswordInput.setText("wrong-password")
        screen.btnLogin.performClick()
        // The error is polled for because it is set only after the server rejects the password.
        waitFor { screen.txtPassword.error }
        assertEquals(app.getString(R.string.sign_in_wrong_password), screen.txtPassword.error)

        screen.txtPasswordInput.setText("secret123")
        screen.btnLogin.performClick()
        // The started activity is read from the application's shadow, and only its class name is
        // compared.
        assertEquals(MainActivity::class.java.name, waitFor { shadowOf(app).nextStartedActivity }?.component?.className)
        // The username is the typed phone with the 55 country code before it.
        assertEquals("5511999990000", ParseUser.getCurrentUser().username)

        screen = openSignIn()
        // A complete phone does not let an empty CPF through.
        screen.txtPhoneInput.text!!.append("11999990000")
        // Switching to CPF login disables the button again even though a complete phone was typed.
        screen.loginCPF.performClick()
        assertFalse(screen.btnLogin.isEnabled)
        screen.txtCpfInput.text!!.append("52998224725")
        // Eleven typed digits are masked as ddd.ddd.ddd-dd.
        assertEquals("529.982.247-25", screen.txtCpfInput.text.toString())
        screen.btnLogin.performClick()
        waitFor { (screen.txtPassword.visibility == View.VISIBLE).takeIf { it } }
        screen.txtPasswordInput.setText("outra123")
        screen.btnLogin.performClick()
        assertEquals(MainActivity::class.java.name, waitFor { shadowOf(app).nextStartedActivity }?.component?.className)
        // The CPF login resolves to a different seeded user, shown by its username.
        assertEquals("5521988887777", ParseUser.getCurrentUser().username)
    }

    @Test
    fun signInGoesOnToTheRideUnderWayOrTheWaitingRequest() {
        // "119" plus eight random digits gives a fresh eleven-digit phone each run.
        val phone = "119" + (10_000_000 + Random.nextInt(89_999_999))
        val user = TestBackend.createUser("55$phone", "secret123")
        // Parse ACL JSON keyed by the user's objectId, granting that user read and write on the
        // rows below.
        val acl = JSONObject().put(user, JSONObject().put("read", true).put("write", true))
        val client = TestBackend.create("Cliente", JSONObject().put("user", TestBackend.pointer("_User", user))
            .put("nome", "Passageira Em Corrida").put("telefone", phone).put("ACL", acl))
        val ride = TestBackend.create("Corrida", JSONObject().put("cliente", TestBackend.pointer("Cliente", client)).put("ACL", acl))
        try {
            // Each pair sets a ride status and names the activity that sign-in must start next:
            // STARTED leads to the ride screen, PENDING to the request confirmation.
            for ((status, next) in listOf(RideStatus.STARTED to TrafficCorrida::class.java, RideStatus.PENDING to ConfirmActivity::class.java)) {
                // The ride's status is a pointer to a StatusCorrida row, changed before each
                // sign-in.
                TestBackend.update("Corrida", ride, JSONObject().put("status", TestBackend.pointer("StatusCorrida", status)))
                val screen = openSignIn()
                screen.txtPhoneInput.text!!.append(phone)
                screen.btnLogin.performClick()
                waitFor { (screen.txtPassword.visibility == View.VISIBLE).takeIf { it } }
                screen.txtPasswordInput.setText("secret123")
                screen.btnLogin.performClick()
                assertEquals(next.name, waitFor { shadowOf(app).nextStartedActivity }?.component?.className)
                // Logging out between rounds makes the second round sign in again from scratch.
                ParseUser.logOut()
            }
        } finally {
            // Rows are deleted ride first, then client, then user, whether or not the loop passed.
            listOf("Corrida" to ride, "Cliente" to client, "_User" to user).forEach { (className, id) -> TestBackend.delete(className, id) }
        }
    }

    /** Opens the login screen and waits for the server settings (the country shows). */
    private fun openSignIn(): SignInBinding {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val screen = SignInBinding.bind(login.shownFragment<SignInFragment>()!!.requireView())
        waitFor { screen.countrySelected.text.takeIf { it.isNotEmpty() } }
        return screen
    }
}
