/*
 * Sends and checks SMS codes through two cloud functions and runs the resend countdown that both
 * the activity and sendCode rely on. Only the countdown writes remaining; it is read to block
 * early resends and to redraw after a wrong code.
 */
package com.galnodor.ui.account.sms

import com.galnodor.R
import com.galnodor.ui.base.BasePresenter
import com.galnodor.utils.ViewUtils
import com.parse.ParseCloud
import com.parse.ParseException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Confirms a phone by a code the server sends to it by SMS. [phone] is the full number (calling
 * code and digits); [mode] says what the confirmation is for, e.g. "register".
 */
class SmsPresenter(
    private val view: SmsCodeView,
    private val phone: String,
    private val mode: String,
    private val onConfirmed: () -> Unit
) : BasePresenter() {

    private var countdown: Job? = null
    private var remaining = 0

    /** Asks for a code; the server answers how long to wait before another one may be sent. */
    fun sendCode() {
        // Ignored while a countdown is still running.
        if (remaining > 0) return
        launch {
            try {
                val wait = ParseCloud.callFunction<Number>("sendSmsCode", mapOf("phone" to phone, "mode" to mode))
                ViewUtils.runOnMainThread {
                    view.showPhoneNumber("+$phone")
                    view.showMessage(R.string.sms_code_sent)
                }
                startCountdown(wait.toInt())
            } catch (e: ParseException) {
                ViewUtils.runOnMainThread { view.showMessage(e.message ?: "") }
            }
        }
    }

    fun checkCode(code: String) {
        launch {
            try {
                // The returned value is not read: the call finishing without a ParseException is
                // what leads to onConfirmed.
                ParseCloud.callFunction<Boolean>("checkSmsCode", mapOf("phone" to phone, "code" to code))
                countdown?.cancel()
                ViewUtils.runOnMainThread { onConfirmed() }
            } catch (e: ParseException) {
                ViewUtils.runOnMainThread { view.showCodeError(e.message ?: "", remaining) }
            }
        }
    }

    private fun startCountdown(seconds: Int) {
        countdown?.cancel()
        countdown = launch {
            // Counts down once per second; for example, a wait of 3 shows 3, 2, 1 and 0 over three
            // seconds, and reaching 0 sets remaining to 0 so sending is allowed again.
            for (left in seconds downTo 0) {
                remaining = left
                ViewUtils.runOnMainThread { view.showCountdown(left) }
                if (left > 0) delay(1000)
            }
        }
    }

    fun stop() {
        countdown?.cancel()
    }
}
