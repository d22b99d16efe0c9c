/*
 * A function object: whoever holds it supplies the context when the dialog should appear.
 */
package com.galnodor.ui.account.singup

import android.app.AlertDialog
import android.content.Context
import com.galnodor.R

/**
 * Shows why the name was refused.
 */
class NameErrorDialog(private val message: String, private val fragment: SignUpFragment) : (Context) -> Unit {

    override fun invoke(context: Context) {
        // The title is read through the fragment, which must still be attached.
        AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setTitle(fragment.getString(R.string.ops_error))
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
