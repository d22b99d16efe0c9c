/*
 * Screen that collects the SMS code. It builds an SmsPresenter for the full number, sends the
 * first code as soon as it opens, and turns the presenter's countdown and errors into the resend
 * button and the field error. On confirmation it returns the phone extra to the caller unchanged.
 */
package com.galnodor.ui.account.sms

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.galnodor.R
import com.galnodor.ui.base.BaseActivity
import com.galnodor.utils.DigitUtils
import com.google.android.material.textfield.TextInputLayout

/**
 * Asks for the code sent by SMS to the phone it was given. On success it returns that phone as
 * extra PHONE_ARG; going back cancels.
 */
class SmsActivity : BaseActivity(), SmsCodeView {

    private lateinit var presenter: SmsPresenter
    private lateinit var codeLayout: TextInputLayout
    private lateinit var resend: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms)
        val phone = intent.getStringExtra(EXTRA_PHONE).orEmpty()
        val phoneCode = intent.getStringExtra(EXTRA_PHONE_CODE).orEmpty()
        codeLayout = findViewById(R.id.smsCodeLayout)
        resend = findViewById(R.id.smsResend)
        // The presenter gets the calling code and phone as one digit string, while the result
        // carries only the phone as it was passed in.
        presenter = SmsPresenter(
            this,
            DigitUtils.unmask(phoneCode) + DigitUtils.unmask(phone),
            intent.getStringExtra(EXTRA_MODE).orEmpty()
        ) {
            setResult(RESULT_OK, Intent().putExtra(PHONE_ARG, phone))
            finish()
        }
        findViewById<TextView>(R.id.smsConfirm).setOnClickListener {
            // Clears the previous error so that a repeated wrong code shows its new message.
            codeLayout.error = null
            presenter.checkCode(codeLayout.editText?.text.toString())
        }
        resend.setOnClickListener { presenter.sendCode() }
        presenter.sendCode()
    }

    override fun onDestroy() {
        // Cancels the resend countdown so it stops updating a destroyed screen.
        presenter.stop()
        super.onDestroy()
    }

    override fun showPhoneNumber(phoneNumber: String) {
        findViewById<TextView>(R.id.smsPhone).text = getString(R.string.sms_code_sent_to, phoneNumber)
    }

    override fun showCodeError(message: String, period: Int) {
        codeLayout.error = message
        // The countdown is redrawn with the presenter's remaining seconds, so a wrong code does
        // not re-enable resend early.
        showCountdown(period)
    }

    override fun showCountdown(seconds: Int) {
        // Resend is enabled only at zero; for example, 15 shows the wait text with 15 and keeps
        // the button disabled.
        resend.isEnabled = seconds == 0
        resend.text = if (seconds > 0) getString(R.string.sms_code_resend_in, seconds) else getString(R.string.sms_code_resend)
    }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        const val PHONE_ARG = "PHONE_ARG"
        private const val EXTRA_PHONE = "phone"
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_PHONE_CODE = "phoneCode"

        @JvmStatic
        fun newIntent(context: Context, phone: String, mode: String, phoneCode: String): Intent =
            Intent(context, SmsActivity::class.java)
                .putExtra(EXTRA_PHONE, phone)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(EXTRA_PHONE_CODE, phoneCode)
    }
}
