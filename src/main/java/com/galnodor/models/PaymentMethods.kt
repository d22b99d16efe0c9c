/*
 * Maps payment method ids to display names and checks against the server which method a ride
 * request may use.
 */
package com.galnodor.models

import androidx.annotation.StringRes
import com.galnodor.R
import com.galnodor.utils.Constants
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery

/**
 * Names of the payment methods, by the objectId of their PaymentMethod row (the same fixed ids
 * the wallet screen shows).
 */
object PaymentMethods {

    /**
     * Any id not listed here, including null, maps to the generic other-method name.
     */
    @StringRes
    @JvmStatic
    fun paymentMethodName(methodId: String?): Int = when (methodId) {
        "f42a780b3c" -> R.string.method_pix
        "Au76Z7CsIT" -> R.string.method_credit_card
        "QPwr0Un2Qr" -> R.string.method_debit_card
        "KKmNHsKvow" -> R.string.method_money
        "qJ6dyVVMcC" -> R.string.method_voucher
        "VD5cfPDBvE" -> R.string.method_app_card
        else -> R.string.method_other
    }

    /**
     * The payment method a request uses: [methodId] while its row is active on the server, cash
     * (KKmNHsKvow) when there is none or it was switched off. Runs the query on the caller's
     * thread; when the server cannot be reached the method is kept.
     */
    fun resolvePaymentMethod(methodId: String?): String {
        if (methodId.isNullOrBlank()) return DEFAULT_METHOD
        return try {
            val row = ParseQuery.getQuery<ParseObject>(Constants.PAYMENT_METHOD_CLASS).get(methodId)
            if (row.getBoolean("ativo")) methodId else DEFAULT_METHOD
        } catch (e: ParseException) {
            // A missing row falls back to cash. Any other ParseException, such as a connection
            // failure, keeps the requested method.
            if (e.code == ParseException.OBJECT_NOT_FOUND) DEFAULT_METHOD else methodId
        }
    }

    /**
     * The cash id, the same one paymentMethodName maps to the money name.
     */
    private const val DEFAULT_METHOD = "KKmNHsKvow"
}
