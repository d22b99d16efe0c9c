/*
 * Shows the Pix payment that PixPresenter loads. onCreate hands the intent extras to the
 * presenter, which answers through the PixView calls below and keeps polling until the payment is
 * confirmed. The copy button also serves as the retry button, because the presenter picks the
 * action by whether it holds a code; showPixAmount and showPixError switch its label between the
 * two. onDestroy must stop the presenter so that no queued poll reaches a finished screen.
 */
package com.galnodor.ui.pix

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodor.R
import com.galnodor.ui.base.BaseActivity
import com.galnodor.ui.main.MainActivity
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.utils.ClipboardHelper
import com.galnodor.utils.TripFormatter
import com.galnodor.utils.ViewUtils

/**
 * Pays a ride by Pix: shows the code and the amount, copies the code, and goes on once the
 * payment is confirmed: back to the ride when opened from it (extra "rideId"), otherwise home.
 * Extras: "pixKey" (the code, from the rating) or "rideId", and "ridePrice".
 */
class PixActivity : BaseActivity(), PixView {

    private lateinit var presenter: PixPresenter
    /**
     * Kept from showPixAmount so the copy action has the code; while it is null, copying does
     * nothing.
     */
    private var pixCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pix)
        presenter = PixPresenter(this)
        findViewById<Button>(R.id.pixCopyButton).setOnClickListener { presenter.onCodeAction() }
        // A missing ridePrice reads as 0.0, which is used only when the server sends no total.
        presenter.start(intent.getStringExtra("pixKey"), intent.getStringExtra("rideId"), intent.getDoubleExtra("ridePrice", 0.0))
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    /** [code] is the Pix code to pay ("copia e cola"). */
    override fun showPixAmount(code: String, amount: Double) {
        pixCode = code
        findViewById<TextView>(R.id.pixCode).text = code
        findViewById<TextView>(R.id.pixAmount).text = TripFormatter.formatPriceWithCurrency(amount, this)
        // Puts the label back to copy after a retry that succeeded.
        findViewById<Button>(R.id.pixCopyButton).setText(R.string.pix_copy)
    }

    override fun showPixCopied() {
        pixCode?.let { ClipboardHelper(this).copyToClipboard(it, getString(R.string.pix_title)) }
    }

    override fun showPixStatus(statusMessage: Int) {
        findViewById<TextView>(R.id.pixStatus).setText(statusMessage)
    }

    override fun showPixError() {
        ViewUtils.hide(findViewById<ProgressBar>(R.id.pixProgress))
        findViewById<TextView>(R.id.pixStatus).setText(R.string.pix_error)
        findViewById<Button>(R.id.pixCopyButton).setText(R.string.pix_retry)
    }

    override fun hidePix() {
        val rideId = intent.getStringExtra("rideId")
        startActivity(
            if (rideId != null) TrafficCorrida.createRaceIntent(this, rideId)
            else MainActivity.createIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        finish()
    }
}
