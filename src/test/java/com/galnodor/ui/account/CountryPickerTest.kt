/*
 * Checks that choosing Portugal in the sign-in country picker updates the shown country, the phone
 * hint and mask, the hidden CPF option and the country stored in the session. Parse is reset after
 * the test.
 */
package com.galnodor.ui.account

import android.view.View
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.databinding.SignInBinding
import com.galnodor.ui.account.singin.SignInFragment
import com.galnodor.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The country picker of the sign-in screen sets the country, its phone mask and code. */
@RunWith(RobolectricTestRunner::class)
class CountryPickerTest {

    @After
    fun tearDown() = TestBackend.resetParse()

    @Test
    fun pickingPortugalSetsItsPhoneMask() {
        val app = RuntimeEnvironment.getApplication() as MobAppsApplication
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val screen = SignInBinding.bind(login.shownFragment<SignInFragment>()!!.requireView())
        // The country text starts empty and is filled once the server settings load; Brazil, +55,
        // is the default shown.
        assertEquals("+55 Brasil", waitFor { screen.countrySelected.text.toString().takeIf { it.isNotEmpty() } })

        pickCountry(login, screen, "portu")
        assertEquals("+351 Portugal", waitFor { screen.countrySelected.text.toString().takeIf { it.contains("Portugal") } })
        // The hint is built from the resource with Portugal's mask of three groups of three
        // digits.
        assertEquals(app.getString(R.string.phone_number_hint_masked, "000 000 000"), screen.txtPhoneInput.hint)
        // The CPF option is hidden once Portugal is chosen.
        assertEquals(View.GONE, screen.loginCPF.visibility)
        // The session's stored country changes along with the screen, not just the label.
        assertEquals("+351", app.sessionManager.getCountry().phoneCode())
        // Nine typed digits come out in the mask's groups, 912345678 becoming "912 345 678".
        screen.txtPhoneInput.text!!.append("912345678")
        assertEquals("912 345 678", screen.txtPhoneInput.text.toString())
    }
}
