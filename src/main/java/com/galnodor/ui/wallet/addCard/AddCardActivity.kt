/*
 * Collects the card number, holder, expiry and CVV, sends them to the saveCard cloud function and
 * closes on success. A failure keeps the form open and shows the error text.
 */
package com.galnodor.ui.wallet.addCard

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.galnodor.R
import com.galnodor.ui.base.BaseActivity
import com.galnodor.utils.ViewUtils
import com.parse.ParseCloud

/**
 * Card form. The payment provider checks the card and keeps only its last digits and brand on the
 * client's wallet; a card it refuses stays on the form with the provider's reason.
 */
class AddCardActivity : BaseActivity() {

    /**
     * Text of an EditText with the surrounding blanks removed; the id must exist in
     * activity_add_card.
     */
    private fun field(id: Int) = findViewById<EditText>(id).text.toString().trim()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_card)
        findViewById<TextView>(R.id.addCardBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        findViewById<TextView>(R.id.addCardSave).setOnClickListener { saveCard() }
    }

    private fun saveCard() {
        val error = findViewById<TextView>(R.id.addCardError)
        val save = findViewById<TextView>(R.id.addCardSave)
        ViewUtils.hide(error)
        // Disabled while the request runs so a second tap cannot send the card twice; the callback
        // re-enables it on both outcomes.
        save.isEnabled = false
        // Spaces and dashes in the number are dropped, so "1234 5678-9" is sent as "123456789".
        // The other fields go as typed, trimmed.
        val params = mapOf(
            "number" to field(R.id.addCardNumber).filter { it.isDigit() },
            "holder" to field(R.id.addCardHolder),
            "expiry" to field(R.id.addCardExpiry),
            "cvv" to field(R.id.addCardCvv),
        )
        ParseCloud.callFunctionInBackground<Any>("saveCard", params) { _, e ->
            save.isEnabled = true
            if (e == null) {
                finish()
            } else {
                // The server's message is preferred; add_card_refused covers an exception that has
                // none.
                error.text = e.message ?: getString(R.string.add_card_refused)
                ViewUtils.show(error)
            }
        }
    }
}
