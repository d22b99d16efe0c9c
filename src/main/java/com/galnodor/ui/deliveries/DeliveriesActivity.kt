/*
 * Collects parcel details for a delivery ride and hands them back to the caller as a DeliveryForm
 * result. onCreate fills the origin and destination labels from intent extras and shows the limits
 * line only when the caller asks for it. It pre-fills the fields either from a form passed in
 * earlier or from the caller's name and phone. The confirm button checks that name and phone
 * aren't blank, then builds the form, sets the result and finishes.
 */
package com.galnodor.ui.deliveries

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galnodor.R
import com.galnodor.models.DeliveryForm

/**
 * Delivery details for a ride of a delivery service: whether the passenger sends or receives the
 * parcel, the other person's name and phone, and notes for pickup and drop-off. Returns the form
 * as KEY_DELIVERY_FORM; leaving without confirming returns nothing.
 */
class DeliveriesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deliveries)

        val sending = findViewById<RadioButton>(R.id.deliverySending)
        val receiving = findViewById<RadioButton>(R.id.deliveryReceiving)
        val name = findViewById<EditText>(R.id.deliveryName)
        val phone = findViewById<EditText>(R.id.deliveryPhone)
        val originMessage = findViewById<EditText>(R.id.deliveryOriginMessage)
        val destinationMessage = findViewById<EditText>(R.id.deliveryDestinationMessage)

        // The description extra wins, and the address extra is the fallback only when the
        // description is absent (null), not when it is empty.
        findViewById<TextView>(R.id.deliveryOrigin).text =
            intent.getStringExtra("descricao_origem") ?: intent.getStringExtra("endereco_origem")
        findViewById<TextView>(R.id.deliveryDestination).text =
            intent.getStringExtra("descricao_destino") ?: intent.getStringExtra("endereco_destino")

        // Without the "showMessage" flag the limits view keeps its layout visibility; any missing
        // limit extra is formatted as 0.0.
        if (intent.getBooleanExtra("showMessage", false)) {
            findViewById<TextView>(R.id.deliveryLimits).apply {
                text = getString(
                    R.string.delivery_limits,
                    intent.getDoubleExtra("maximumWeight", 0.0),
                    intent.getDoubleExtra("maximumHeight", 0.0),
                    intent.getDoubleExtra("maximumWidth", 0.0),
                    intent.getDoubleExtra("maximumValue", 0.0)
                )
                visibility = View.VISIBLE
            }
        }

        // A form passed back in by the caller restores every field, including both radio states
        // exactly as they were stored.
        val previous = intent.getParcelableExtra<DeliveryForm>(KEY_DELIVERY_FORM)
        if (previous != null) {
            receiving.isChecked = previous.isReceiving
            sending.isChecked = previous.isSending
            name.setText(previous.name)
            phone.setText(previous.phone)
            originMessage.setText(previous.originMessage)
            destinationMessage.setText(previous.destinationMessage)
        } else {
            // With no earlier form, sending is the default and the contact comes from the "nome"
            // and "telefone" extras.
            sending.isChecked = true
            name.setText(intent.getStringExtra("nome"))
            phone.setText(intent.getStringExtra("telefone"))
        }

        findViewById<Button>(R.id.deliveryConfirm).setOnClickListener {
            // Both fields are checked on every tap, so an error clears on a field that has since
            // been filled; for example, name filled and phone blank sets the name error to null
            // and the phone error to the required message.
            if (name.text.isBlank() || phone.text.isBlank()) {
                name.error = if (name.text.isBlank()) getString(R.string.delivery_required) else null
                phone.error = if (phone.text.isBlank()) getString(R.string.delivery_required) else null
                return@setOnClickListener
            }
            // The last constructor argument is always true for a form built here.
            val form = DeliveryForm(
                name.text.toString(), phone.text.toString(),
                originMessage.text.toString(), destinationMessage.text.toString(),
                receiving.isChecked, sending.isChecked, true
            )
            setResult(Activity.RESULT_OK, Intent().putExtra(KEY_DELIVERY_FORM, form))
            finish()
        }
    }

    companion object {
        /**
         * Serves both as the input extra that restores an earlier form and as the key of the
         * returned result.
         */
        const val KEY_DELIVERY_FORM = "KEY_DELIVERY_FORM"
    }
}
