/*
 * Sends the reset request through the "resetPassword" cloud function and runs the wait countdown
 * afterwards. sendNewPassword shows the loading overlay and calls the function on a coroutine. On
 * the main thread it then reports success, a field error or a general error. A successful answer
 * starts a countdown of its "wait" seconds. countdown is the only shared state: while it runs
 * further sends are ignored, and stop cancels it.
 */
package com.galnodor.ui.passwordrecovery

import com.galnodor.R
import com.galnodor.ui.base.BasePresenter
import com.galnodor.utils.ViewUtils
import com.parse.ParseCloud
import com.parse.ParseException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Asks the server to give the account of [phone] a new password and send it by [channel]
 * ("sms" or "email"). The server allows one request a minute; until then the button counts down.
 */
class PasswordRecoveryPresenter(
    private val view: PasswordRecoveryView,
    private val phone: String,
    private val channel: String
) : BasePresenter() {

    private var countdown: Job? = null

    fun start() {
        view.setStep(if (channel == CHANNEL_EMAIL) STEP_SEND_EMAIL else STEP_SEND_SMS)
    }

    fun sendNewPassword() {
        // A tap during the countdown does nothing, not even show the loading overlay.
        if (countdown?.isActive == true) return
        view.showRecoveryLoading()
        launch {
            try {
                val answer = ParseCloud.callFunction<Map<String, Any>>(
                    "resetPassword", mapOf("phone" to phone, "channel" to channel)
                )
                // A missing or non-numeric "wait" becomes 0, so the countdown shows 0:00 once and
                // the button is enabled at once.
                val wait = (answer["wait"] as? Number)?.toInt() ?: 0
                ViewUtils.runOnMainThread {
                    view.hideRecoveryLoading()
                    // Loading is hidden for any answer, but the sent dialog appears only when
                    // "sent" is exactly true.
                    if (answer["sent"] == true) view.showCodeSent()
                }
                startCountdown(wait)
            } catch (e: ParseException) {
                ViewUtils.runOnMainThread {
                    view.hideRecoveryLoading()
                    // OBJECT_NOT_FOUND puts the server's message on the view with id textView3;
                    // any other code shows the general error dialog.
                    if (e.code == ParseException.OBJECT_NOT_FOUND) view.showRecoveryFieldError(e.message ?: "", R.id.textView3)
                    else view.showRecoveryError()
                }
            }
        }
    }

    private fun startCountdown(seconds: Int) {
        countdown = launch {
            // Counts down inclusively, so a wait of 90 shows 1:30, 1:29 and so on down to 0:00;
            // there is no delay after 0, so the job ends right after showing it.
            for (left in seconds downTo 0) {
                ViewUtils.runOnMainThread { view.showCountdown(left / 60, left % 60) }
                if (left > 0) delay(1000)
            }
        }
    }

    fun stop() {
        // Cancels a running countdown; a later send starts a new one.
        countdown?.cancel()
    }

    companion object {
        const val CHANNEL_SMS = "sms"
        const val CHANNEL_EMAIL = "email"
        const val STEP_SEND_SMS = 1
        const val STEP_SEND_EMAIL = 2
    }
}
