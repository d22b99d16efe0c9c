/*
 * End-to-end test of password recovery by e-mail from the sign-in screen. A user with a random
 * phone, an e-mail and a Cliente row is created through the REST API. The test drives sign-in, the
 * confirm dialog, the e-mail option and ForgotPasswordActivity, then reads the new password from
 * the Outbox row the server wrote and logs in with it. Rows created are recorded in `created` and
 * deleted in reverse order after the test, along with the Outbox mail.
 */
package com.galnodor.ui.account

import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.databinding.PasswordRecoveryBinding
import com.galnodor.databinding.SignInBinding
import com.galnodor.ui.account.singin.SignInFragment
import com.galnodor.ui.passwordrecovery.ForgotPasswordActivity
import com.galnodor.waitFor
import com.parse.ParseUser
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import kotlin.random.Random

/** "Forgot password" from sign-in: a new password is e-mailed and then signs the user in. */
@RunWith(RobolectricTestRunner::class)
class PasswordRecoveryTest {

    /**
     * Read on every access rather than held, so it is always the current application instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * "319" plus a number from 10,000,000 to 99,999,998, always eight digits, gives an
     * eleven-digit phone such as "31912345678".
     */
    private val phone = "319" + (10_000_000 + Random.nextInt(89_999_999))
    private val email = "recupera$phone@galnodor.test"
    /**
     * Class and objectId pairs in creation order; tearDown reverses the list so the Cliente row is
     * deleted before its user.
     */
    private val created = mutableListOf<Pair<String, String>>()

    @After
    fun tearDown() {
        TestBackend.resetParse()
        created.reversed().forEach { (className, id) -> TestBackend.delete(className, id) }
        TestBackend.find("Outbox", JSONObject().put("to", email)).forEachRow { TestBackend.delete("Outbox", it) }
    }

    @Test
    fun newPasswordByEmail() {
        // The username is the phone with the 55 prefix, the form the app's sign-in looks up.
        val userId = TestBackend.createUser("55$phone", "antiga123").also { created += "_User" to it }
        TestBackend.update("_User", userId, JSONObject().put("email", email))
        created += "Cliente" to TestBackend.create(
            "Cliente",
            JSONObject().put("user", TestBackend.pointer("_User", userId)).put("telefone", phone).put("nome", "Recupera Teste")
        )
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val screen = SignInBinding.bind(login.shownFragment<SignInFragment>()!!.requireView())
        waitFor { screen.countrySelected.text.takeIf { it.isNotEmpty() } }
        screen.txtPhoneInput.text!!.append(phone)
        screen.btnLogin.performClick()
        // The forgot-password link is polled until it is shown after the phone is submitted.
        waitFor { screen.forgetPassword.isShown.takeIf { it } }

        screen.forgetPassword.performClick()
        dialogWith(app.getString(R.string.password_request_confirm, app.getString(R.string.app_name)))!!
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The option dialog's e-mail radio button is polled for because the dialog appears only
        // after the confirmation is accepted.
        val options = waitFor { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<RadioButton>(R.id.optionEmail) }!!
        options.performClick()
        ShadowAlertDialog.getLatestAlertDialog()!!.findViewById<TextView>(R.id.ok).performClick()

        val request = waitFor { shadowOf(login).nextStartedActivity }!!
        // The extra carries the phone in mask form: take(2), substring(2, 7) and substring(7) turn
        // "31912345678" into "(31) 91234-5678".
        assertEquals(phone.let { "(${it.take(2)}) ${it.substring(2, 7)}-${it.substring(7)}" }, request.getStringExtra(ForgotPasswordActivity.EMAIL_ARG))
        val recovery = Robolectric.buildActivity(ForgotPasswordActivity::class.java, request).setup().get()
        // The activity's root layout is the first child of android.R.id.content, and the binding
        // is attached to it.
        PasswordRecoveryBinding.bind(recovery.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
            .btnSendNewPassword.performClick()
        dialogWith(app.getString(R.string.recovery_sent_email))!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Accepting the sent dialog must close the recovery screen.
        assertEquals(true, waitFor { recovery.isFinishing.takeIf { it } })

        val mail = TestBackend.find("Outbox", JSONObject().put("to", email)).getJSONObject(0).getString("text")
        // The new password is everything after the first ": " in the mail text, with whitespace
        // trimmed.
        val password = mail.substringAfter(": ").trim()
        // Logging in with that password must succeed as the same user.
        assertEquals("55$phone", ParseUser.logIn("55$phone", password).username)
    }
}
