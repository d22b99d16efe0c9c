/*
 * Fetches the Pix code once, then runs a polling chain on the main looper. Every unpaid answer
 * posts the same poll runnable five seconds later, and each poll's answer decides whether to post
 * again. A paid answer ends the chain by telling the view to leave, and an error ends it with
 * showPixError. stop removes any poll still waiting.
 */
package com.galnodor.ui.pix

import android.os.Handler
import android.os.Looper
import com.galnodor.R
import com.parse.ParseCloud

/**
 * The Pix payment of a ride: gets the code to pay (getPixPayment, by the code the rating
 * returned or by the ride), then asks the server every few seconds whether it was paid.
 */
class PixPresenter(private val view: PixView) {

    private val handler = Handler(Looper.getMainLooper())
    private val poll = Runnable { checkPayment() }
    private var code: String? = null
    private var pixKey: String? = null
    private var rideId: String? = null
    private var price = 0.0

    fun start(pixKey: String?, rideId: String?, price: Double) {
        this.pixKey = pixKey
        this.rideId = rideId
        this.price = price
        load()
    }

    private fun load() {
        ParseCloud.callFunctionInBackground<Map<String, Any?>>(
            "getPixPayment", hashMapOf("pixKey" to pixKey, "rideId" to rideId)
        ) { payment, e ->
            val code = payment?.get("code") as? String
            // A reply without a code counts as an error even when the call itself succeeded.
            if (e != null || code == null) return@callFunctionInBackground view.showPixError()
            this.code = code
            // The server's total wins over the price passed in; a total sent as the integer 25
            // still reads as 25.0 through Number.
            view.showPixAmount(code, (payment["total"] as? Number)?.toDouble() ?: price)
            onPayment(payment["paid"] == true)
        }
    }

    private fun checkPayment() {
        // Polls by the code received from getPixPayment, not by the pixKey the screen was opened
        // with.
        ParseCloud.callFunctionInBackground<Map<String, Any?>>("getPixPaymentStatus", hashMapOf("pixKey" to code)) { status, e ->
            if (e != null || status == null) view.showPixError() else onPayment(status["paid"] == true)
        }
    }

    private fun onPayment(paid: Boolean) {
        if (paid) {
            view.showPixStatus(R.string.pix_payment_confirmed)
            view.hidePix()
        } else {
            view.showPixStatus(R.string.pix_waiting_payment)
            handler.postDelayed(poll, POLL_INTERVAL_MS)
        }
    }

    /** Copies the code once there is one; after an error it asks for it again. */
    fun onCodeAction() {
        if (code != null) view.showPixCopied() else load()
    }

    fun stop() = handler.removeCallbacks(poll)

    companion object {
        private const val POLL_INTERVAL_MS = 5000L
    }
}
