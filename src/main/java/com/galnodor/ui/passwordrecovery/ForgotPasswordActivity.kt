/*
 * Runs password recovery for one account through PasswordRecoveryPresenter. onCreate picks the
 * channel from which extra is present, with EMAIL_ARG winning over PHONE_ARG. It keeps the raw
 * value for display and hands the unmasked value to the presenter. The presenter calls back to set
 * the title, toggle the loading overlay, count down the send button and show errors or the sent
 * dialog. Confirming the sent dialog finishes the activity, and onDestroy stops the countdown.
 */
package com.galnodor.ui.passwordrecovery

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.galnodor.R
import com.galnodor.databinding.PasswordRecoveryBinding
import com.galnodor.ui.base.BaseActivity
import com.galnodor.utils.DigitUtils
import com.galnodor.utils.ViewUtils
import com.google.android.material.textfield.TextInputLayout

/**
 * Password recovery for the phone given in extra PHONE_ARG (new password by SMS) or EMAIL_ARG (by
 * e-mail to the account's address).
 */
class ForgotPasswordActivity : BaseActivity(), PasswordRecoveryView {

    private lateinit var binding: PasswordRecoveryBinding
    private lateinit var presenter: PasswordRecoveryPresenter
    /**
     * The value as received, mask included, used in the title text.
     */
    private var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PasswordRecoveryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupActionBar()
        setActionBarTitleRes(R.string.recovery_title)
        val byEmail = intent.hasExtra(EMAIL_ARG)
        // An absent extra becomes an empty string before unmasking.
        phone = intent.getStringExtra(if (byEmail) EMAIL_ARG else PHONE_ARG).orEmpty()
        presenter = PasswordRecoveryPresenter(
            this,
            DigitUtils.unmask(phone),
            if (byEmail) PasswordRecoveryPresenter.CHANNEL_EMAIL else PasswordRecoveryPresenter.CHANNEL_SMS
        )
        binding.btnSendNewPassword.setOnClickListener { presenter.sendNewPassword() }
        presenter.start()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    /**
     * Any step other than STEP_SEND_EMAIL shows the SMS title.
     */
    override fun setStep(step: Int) {
        binding.titleText.text = getString(
            if (step == PasswordRecoveryPresenter.STEP_SEND_EMAIL) R.string.recovery_send_email else R.string.recovery_send_sms,
            phone
        )
    }

    override fun showRecoveryFieldError(message: String, viewId: Int) {
        // The error goes on the layout or text view with that id; any other view type, or no view
        // at all, is ignored.
        when (val field = binding.root.findViewById<View>(viewId)) {
            is TextInputLayout -> field.error = message
            is TextView -> field.error = message
        }
    }

    override fun showRecoveryLoading() {
        ViewUtils.show(binding.loadingContainer)
    }

    override fun hideRecoveryLoading() {
        ViewUtils.hide(binding.loadingContainer)
    }

    override fun showCountdown(minutes: Int, seconds: Int) {
        val text = binding.btnSendNewPassword.findViewById<TextView>(R.id.btnSendNewPasswordText)
        // The button is enabled only at 0:00; for example, (1, 5) disables it and formats the wait
        // text with 1 and 5.
        binding.btnSendNewPassword.isEnabled = minutes == 0 && seconds == 0
        text.text = if (binding.btnSendNewPassword.isEnabled) getString(R.string.recovery_send)
        else getString(R.string.recovery_wait, minutes, seconds)
    }

    override fun showRecoveryError() {
        AlertDialog.Builder(this)
            .setTitle(R.string.recovery_error_title)
            .setMessage(R.string.recovery_error_message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    override fun showCodeSent() {
        // The dialog can't be cancelled, so the only way out is OK, which finishes the screen.
        AlertDialog.Builder(this)
            .setMessage(if (intent.hasExtra(EMAIL_ARG)) R.string.recovery_sent_email else R.string.recovery_sent_sms)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> onRecoverySuccess() }
            .show()
    }

    override fun onRecoverySuccess() {
        finish()
    }

    override fun showNewPassword() {
        ViewUtils.show(binding.passwordContainer)
    }

    companion object {
        const val PHONE_ARG = "PHONE_ARG"
        const val EMAIL_ARG = "EMAIL_ARG"
    }
}
