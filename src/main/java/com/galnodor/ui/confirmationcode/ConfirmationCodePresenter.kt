/*
 * Links ConfirmationCodeView to sessionManager. Loading reads useOfConfirmationCode and hands it
 * to the view, and saving writes the given value back. The presenter keeps no state of its own, so
 * sessionManager is the only source of the flag.
 */
package com.galnodor.ui.confirmationcode

import android.util.Log
import com.galnodor.data.SessionManager
import com.galnodor.ui.base.BasePresenter

class ConfirmationCodePresenter(
    private val view : ConfirmationCodeView,
    private val sessionManager: SessionManager
) : BasePresenter()
{


    fun loadConfirmationCode() {
        Log.d(TAG, "checkConfirmationCode: ")
        val isConfirmationRequired = sessionManager.useOfConfirmationCode
        view.setConfirmationCodeEnabled(isConfirmationRequired)
    }

    fun saveConfirmationCode(isConfirmationRequired : Boolean) {
        Log.d(TAG, "setConfirmationCode: ")
        sessionManager.setUseOfConfirmationCode(isConfirmationRequired)
    }


    companion object {
        private const val TAG = "ConfirmationCodePre.."
    }
}
