/*
 * Reads the legal links and the confirmation flag from the session config and passes them straight
 * to the view, with no state of its own.
 */
package com.galnodor.ui.settings

import android.util.Log
import com.galnodor.data.SessionManager
import com.galnodor.ui.base.BasePresenter

class SettingsPresenter constructor(private val view: SettingsView, private val sessionManager: SessionManager) : BasePresenter() {
    companion object {
        private const val TAG = "SettingsPresenter"
    }

    /**
     * A missing "link" key becomes an empty string, which the view takes as "no link" and leaves
     * that row without a listener.
     */
    fun loadTermsAndPrivacy() {
        Log.d(TAG, "loadTermsAndPrivacy")
        val privacy = if(sessionManager.config.privacy.has("link")) sessionManager.config.privacy.get("link").toString() else ""
        val terms =  if(sessionManager.config.terms.has("link")) sessionManager.config.terms.get("link").toString() else ""
        view.setLegalLinks(privacy, terms)
    }

    /**
     * When confirmation is not required the view is not called at all.
     */
    fun showConfirmationCodeIfNeeded() {
        if (sessionManager.config.isConfirmationRequired) {
            view.showConfirmationCodeCard()
        }
    }
}
