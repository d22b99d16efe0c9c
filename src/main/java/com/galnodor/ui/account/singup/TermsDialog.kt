/*
 * A function object that the fragment invokes with a context to show a dialog about the terms,
 * with a button for each link that is non-empty.
 */
package com.galnodor.ui.account.singup

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galnodor.R

/**
 * Asks the user to accept the terms of use and the privacy policy, with buttons that open them.
 */
class TermsDialog(
    private val privacyUrl: String,
    private val fragment: SignUpFragment,
    private val termsUrl: String
) : (Context) -> Unit {

    override fun invoke(context: Context) {
        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setTitle(fragment.getString(R.string.terms_title))
            .setMessage(fragment.getString(R.string.terms_message))
            .setPositiveButton(R.string.ok, null)
        // OK closes the dialog without action. Each link button opens its page with an ACTION_VIEW
        // intent started from the fragment.
        if (termsUrl.isNotEmpty()) builder.setNeutralButton(R.string.terms_of_use) { _, _ -> open(termsUrl) }
        if (privacyUrl.isNotEmpty()) builder.setNegativeButton(R.string.privacy_policy) { _, _ -> open(privacyUrl) }
        builder.show()
    }

    private fun open(url: String) {
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
