/*
 * End-to-end sign-up test of a new passenger with a Portuguese phone. After picking Portugal and
 * submitting an unknown number, the sign-up form must open prefilled. The test checks its field
 * errors, fills every field including a city found by search and a birth date, then passes through
 * SmsActivity with the code read from the server, and through PhotoActivity. Each started
 * activity's result is fed back to LoginActivity by hand. Finally it checks the Cliente and _User
 * rows on the backend, and tearDown removes every row tied to the phone.
 */
package com.galnodor.ui.account

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.databinding.FragmentSignUpBinding
import com.galnodor.databinding.SignInBinding
import com.galnodor.ui.account.photo.PhotoActivity
import com.galnodor.ui.account.singin.SignInFragment
import com.galnodor.ui.account.singup.SignUpFragment
import com.galnodor.ui.account.sms.SmsActivity
import com.galnodor.utils.DigitUtils
import com.galnodor.waitFor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import kotlin.random.Random

/**
 * A new passenger from Portugal registers: the unknown phone leads to the form with the number and
 * +351, form errors on their fields, city search, SMS code, photo; the account ends up on the
 * local backend with that username and country, and the screen goes back to sign-in.
 */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * "91" plus a seven-digit number from 1,000,000 to 9,999,998 gives a nine-digit phone; the
     * server username is "351" plus it.
     */
    private val phone = "91" + (1_000_000 + Random.nextInt(8_999_999))

    @After
    fun tearDown() {
        TestBackend.resetParse()
        // Each cleanup query matches by phone or username, so rows are removed even when the test
        // stops partway.
        TestBackend.find("Cliente", JSONObject().put("telefone", phone)).forEachRow { TestBackend.delete("Cliente", it) }
        TestBackend.find("_User", JSONObject().put("username", "351$phone")).forEachRow { TestBackend.delete("_User", it) }
        TestBackend.find("SmsCode", JSONObject().put("phone", "351$phone")).forEachRow { TestBackend.delete("SmsCode", it) }
        TestBackend.find("Outbox", JSONObject().put("to", "351$phone")).forEachRow { TestBackend.delete("Outbox", it) }
    }

    @Test
    fun newPassengerRegisters() {
        // Location permissions are granted up front so no permission prompt gets in the way of the
        // screens below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val signIn = SignInBinding.bind(login.shownFragment<SignInFragment>()!!.requireView())
        waitFor { signIn.countrySelected.text.takeIf { it.isNotEmpty() } }
        pickCountry(login, signIn, "portu")
        waitFor { signIn.countrySelected.text.takeIf { it.contains("Portugal") } }
        signIn.txtPhoneInput.text!!.append(phone)
        signIn.btnLogin.performClick()
        // An unknown phone goes straight on to sign-up, with the number and country typed.
        val form = FragmentSignUpBinding.bind(waitFor { login.shownFragment<SignUpFragment>() }!!.requireView())
        // The form shows the number masked; unmasking must give back the exact typed digits.
        assertEquals(phone, DigitUtils.unmask(form.fieldPhone.text.toString()))
        assertEquals("+351", form.fieldPhoneCode.text.toString())

        // Submitting the empty form sets the first-name error.
        form.buttonSignUp.performClick()
        assertEquals(app.getString(R.string.sign_up_error_name), form.layoutFirstName.error)
        form.fieldFirstName.setText("Maria")
        form.fieldLastName.setText("Teste")
        form.fieldEmail.setText("maria.galnodor.test")
        // An e-mail without an "@" is rejected with the e-mail error on its own field.
        form.buttonSignUp.performClick()
        assertEquals(app.getString(R.string.sign_up_error_email), form.txtEmail.error)

        form.fieldEmail.setText("maria$phone@galnodor.test")
        form.fieldPass.setText("segredo1")
        form.fieldPassConfirm.setText("segredo1")
        form.txtCpf.editText!!.setText("11144477735") // the seeded settings ask for the CPF
        form.autocompleteCity.setText("Campinas")
        // Advances the main looper clock by 1.1 seconds so delayed work posted while typing the
        // city can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // The search must narrow to exactly one city before it is chosen.
        waitFor { form.autocompleteCity.adapter?.count?.takeIf { it == 1 } }
        // The item click is made at position 0 with null views, the single match.
        form.autocompleteCity.onItemClickListener.onItemClick(null, null, 0, 0)
        form.autocompleteGender.setText("Feminino", false)
        form.fieldBirthDay.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months count from zero, so 4 here is May; the date is 10 May 1990.
            updateDate(1990, 4, 10)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Idling the looper lets the date set on the dialog reach the form before the terms box is
        // checked and the form submitted.
        shadowOf(Looper.getMainLooper()).idle()
        form.checkboxTerms.isChecked = true
        form.buttonSignUp.performClick()

        dialogWith(app.getString(R.string.sms_description))!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // SMS verification is started for a result, so the request is read from
        // nextStartedActivityForResult rather than nextStartedActivity.
        val smsRequest = waitFor { shadowOf(login).nextStartedActivityForResult }!!
        assertEquals(SmsActivity::class.java.name, smsRequest.intent.component?.className)
        val sms = Robolectric.buildActivity(SmsActivity::class.java, smsRequest.intent).setup().get()
        // The code is read from the SmsCode row the server stored for "351" plus the phone, polled
        // until it exists.
        val code = waitFor {
            TestBackend.find("SmsCode", JSONObject().put("phone", "351$phone")).optJSONObject(0)?.getString("code")
        }
        sms.findViewById<EditText>(R.id.smsCode).setText(code)
        sms.findViewById<View>(R.id.smsConfirm).performClick()
        waitFor { sms.isFinishing.takeIf { it } }
        // The SMS activity's result code and intent are passed back to LoginActivity by hand; the
        // flow continues only once this is done.
        shadowOf(login).receiveResult(smsRequest.intent, shadowOf(sms).resultCode, shadowOf(sms).resultIntent)

        dialogWith(app.getString(R.string.camera_authorization_description))!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val photoRequest = waitFor { shadowOf(login).nextStartedActivityForResult }!!
        val photo = Robolectric.buildActivity(PhotoActivity::class.java, photoRequest.intent).setup().get()
        photo.findViewById<View>(R.id.photoCapture).performClick()
        waitFor { photo.isFinishing.takeIf { it } }
        // The photo result is returned in the same way, and that lets registration finish.
        shadowOf(login).receiveResult(photoRequest.intent, shadowOf(photo).resultCode, shadowOf(photo).resultIntent)

        // Registration ends back on the sign-in fragment.
        assertNotNull(waitFor { login.shownFragment<SignInFragment>() })
        val client = TestBackend.find("Cliente", JSONObject().put("telefone", phone)).getJSONObject(0)
        assertEquals("Maria Teste", client.getString("nome"))
        // The Cliente row's user pointer must refer to the _User created with the "351" username.
        assertEquals(client.getJSONObject("user").getString("objectId"),
            TestBackend.find("_User", JSONObject().put("username", "351$phone")).getJSONObject(0).getString("objectId"))
        // The stored locale's ISO code is Portugal's, the country picked at the start.
        assertEquals("PT", client.getJSONObject("localeInfo").getString("isoCode"))
        // The gender chosen as "Feminino" is stored as the string "1".
        assertEquals("1", client.getString("gender"))
        assertTrue(client.getBoolean("verificacao_sms"))
        // A non-empty thumbnail URL shows the photo step uploaded a file.
        assertTrue(client.getJSONObject("foto_thumbnail").getString("url").isNotEmpty())
        val city = TestBackend.find("Cidade", JSONObject().put("nome", "Campinas")).getJSONObject(0)
        // The client's city pointer must refer to the seeded Campinas row.
        assertEquals(city.getString("objectId"), client.getJSONObject("cidade").getString("objectId"))
    }
}

/**
 * Calls action with each row's objectId in array order; an empty array calls nothing.
 */
internal fun org.json.JSONArray.forEachRow(action: (String) -> Unit) {
    for (i in 0 until length()) action(getJSONObject(i).getString("objectId"))
}
