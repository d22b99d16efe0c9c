/*
 * Builds four screens in Robolectric, one per test: the profile opened from SettingsActivity, the
 * preference screen, the confirmation-code page and the invite page. Each state is checked both on
 * the views and in SessionManager. Persistence is shown by building a fresh SessionManager or a
 * fresh activity over the same app. The confirmation-code test resets the server config to its
 * defaults before it ends.
 */
package com.galnodor.ui.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.galnodor.PassengerTestSupport
import com.galnodor.R
import com.galnodor.data.SessionManager
import com.galnodor.models.RealtimeConfig
import com.galnodor.ui.account.profile.ProfileActivity
import com.galnodor.ui.configuration.ConfigActivity
import com.galnodor.ui.confirmationcode.ConfirmationCodeActivity
import com.galnodor.ui.share.ShareActivity
import com.galnodor.waitFor
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The profile shows the signed-in client; a sound switch outlives a restart;
 * the ride confirmation code is turned on, shown on and turned off; the invite text holds the client's id.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @get:Rule val support = PassengerTestSupport("settings")

    @Test
    fun profileShowsTheSignedInClient() {
        support.signIn()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.cvProfile).performClick()
        // The click only starts an intent; the profile activity below is built from that same
        // intent.
        val opened = shadowOf(settings).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, opened.component?.className)

        val profile = Robolectric.buildActivity(ProfileActivity::class.java, opened).setup().get()
        val name = profile.findViewById<TextView>(R.id.profileName)
        // The name arrives after the screen is created, so the test waits for it before comparing.
        waitFor("client's name") { name.text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("Passageira settings", name.text.toString())
        // Both fields come from the client that signIn set up.
        assertEquals("settings@galnodor.test", profile.findViewById<TextView>(R.id.profileEmail).text.toString())
    }

    @Test
    fun soundSwitchOutlivesARestart() {
        // Built visible so the preference fragment is attached and its preferences are bound.
        val screen = Robolectric.buildActivity(ConfigActivity::class.java).setup().visible().get()
        val fragment = screen.supportFragmentManager.fragments.first() as PreferenceFragmentCompat
        assertEquals(fragment, screen.supportFragmentManager.findFragmentByTag("ConfigFragment"))
        val sound = fragment.findPreference<SwitchPreferenceCompat>("activeSoundNotification")!!
        // The switch starts on, so a single click turns it off.
        assertTrue(support.app.sessionManager.isActiveSoundNotification)
        sound.performClick()
        assertFalse(sound.isChecked)

        // A restart: a new session read from storage and the screen built again.
        assertFalse(SessionManager(support.app).isActiveSoundNotification)
        val again = Robolectric.buildActivity(ConfigActivity::class.java).setup().visible().get()
        val fragmentAgain = again.supportFragmentManager.fragments.first() as PreferenceFragmentCompat
        // The rebuilt screen must take the switch's state from the stored value.
        assertFalse(fragmentAgain.findPreference<SwitchPreferenceCompat>("activeSoundNotification")!!.isChecked)
    }

    @Test
    fun confirmationCodeTurnedOnAndShown() {
        // The server setting offers the page; the passenger's switch decides.
        support.app.sessionManager.saveConfig(RealtimeConfig(pinConfirmationCode = true))
        val first = Robolectric.buildActivity(ConfirmationCodeActivity::class.java).setup().get()
        // Turning the switch on is written to the session at once, before OK is pressed.
        first.findViewById<SwitchMaterial>(R.id.enableConfirmationCodeRide).performClick()
        assertTrue(support.app.sessionManager.isPinCodeEnabled)
        first.findViewById<View>(R.id.okPress).performClick()

        val again = Robolectric.buildActivity(ConfirmationCodeActivity::class.java).setup().get()
        val switch = again.findViewById<SwitchMaterial>(R.id.enableConfirmationCodeRide)
        // A second instance must show the switch checked from the saved value.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(support.app.sessionManager.isPinCodeEnabled)
        // The config is reset to its defaults so that later tests are not offered the page.
        support.app.sessionManager.saveConfig(RealtimeConfig())
    }

    @Test
    fun inviteTextHoldsTheClientId() {
        support.signIn()
        val share = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        assertEquals(support.clientId, share.findViewById<TextView>(R.id.clientIdText).text.toString())
        share.findViewById<View>(R.id.share).performClick()
        // Sharing starts a chooser, and the shared text sits in the intent carried as its
        // EXTRA_INTENT.
        val chooser = shadowOf(share).nextStartedActivity
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains(support.clientId))
        // The text must also carry id= followed by the app's package name.
        assertTrue(text.contains("id=${support.app.packageName}"))
    }
}
