/*
 * Settings fragment that inflates R.xml.settings and handles taps on two preference keys itself.
 * Each of those taps flips a notification flag stored in the application's sessionManager, and
 * every other key falls through to the default preference handling. The application reference is
 * captured in onCreate, before any preference click can arrive.
 */
package com.galnodor.ui.configuration

import android.os.Bundle
import android.util.Log
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.galnodor.MobAppsApplication
import com.galnodor.R

class ConfigFragment : PreferenceFragmentCompat() {

    private lateinit var application: MobAppsApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate:")
        // The cast throws if the fragment has no activity or if the application is a different
        // type.
        application = activity?.application as MobAppsApplication
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)
        Log.d(TAG, "onCreatePreferences:")
    }


    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        Log.d(TAG, "onPreferenceTreeClick: key=" + preference.key)
        when (preference.key) {
            SOUND_NOTIFICATION_KEY -> {
                // Comparing with false toggles the flag. A stored true becomes false, and a stored
                // false becomes true.
                application.sessionManager.setActiveSoundNotification(application.sessionManager.isActiveSoundNotification() == false)
                // Returning true marks the click as handled, so super is not called for this key.
                return true
            }
            CASHBACK_NOTIFICATION_KEY -> {
                application.sessionManager.setActiveSoundCashbackNotification(application.sessionManager.isActiveSoundCashbackNotification() == false)
                return true
            }
            else -> return super.onPreferenceTreeClick(preference)
        }
    }

    companion object {

        /**
         * These values are matched against preference.key, so they must equal the keys declared in
         * the settings XML.
         */
        private const val SOUND_NOTIFICATION_KEY = "activeSoundNotification"
        private const val CASHBACK_NOTIFICATION_KEY = "activeSoundCashbackNotification"
        private const val TAG = "ConfigFragment"

        fun newInstance(): ConfigFragment {
            return ConfigFragment()
        }
    }
}
