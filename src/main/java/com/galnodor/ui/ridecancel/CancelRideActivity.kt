/*
 * Collects one reason from a radio group and hands it, with the ride id, to RideCancelPresenter.
 * The presenter answers with either a closing dialog or dismissCancel. Every way out, including
 * back and the dialog's only button, goes through dismissCancel to the home screen.
 */
package com.galnodor.ui.ridecancel

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import com.galnodor.R
import com.galnodor.databinding.ReasonDialogBinding
import com.galnodor.ui.base.BaseActivity
import com.galnodor.ui.main.MainActivity

/**
 * Shown once the passenger cancelled a ride (extra "rideId"): asks why, sends the reason and
 * goes back to the home screen.
 */
class CancelRideActivity : BaseActivity(), RideCancelView {

    private lateinit var binding: ReasonDialogBinding
    private lateinit var presenter: RideCancelPresenter
    private var reason: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ReasonDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        presenter = RideCancelPresenter(this)
        binding.radioGroupReasons.setOnCheckedChangeListener { _, checkedId -> setCancelReason(checkedId) }
        binding.btnTextSend.setOnClickListener {
            // Disabled at once so a second tap cannot send the reason twice; every answer leaves
            // the screen anyway.
            binding.btnTextSend.isEnabled = false
            presenter.sendReason(intent.getStringExtra(EXTRA_RIDE_ID), reason)
        }
        binding.btnTextCancel.setOnClickListener { dismissCancel() }
    }

    /** The checked reason is the one sent. */
    override fun setCancelReason(checkedId: Int) {
        // A cleared group reports -1, which finds no button, so the reason turns null and Send is
        // disabled.
        reason = findViewById<RadioButton>(checkedId)?.text?.toString()
        binding.btnTextSend.isEnabled = reason != null
    }

    override fun showCancelMessage(title: String, message: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> dismissCancel() }
            .show()
    }

    override fun dismissCancel() {
        startActivity(MainActivity.createIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    /**
     * Back goes to the home screen, not to the screen below.
     */
    override fun onBackPressed() = dismissCancel()

    companion object {
        const val EXTRA_RIDE_ID = "rideId"
    }
}
