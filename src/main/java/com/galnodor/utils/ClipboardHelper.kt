/*
 * Copies plain text to the system clipboard under the given label, then shows a short toast with
 * the clipboard_alert string.
 */
package com.galnodor.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import com.galnodor.R

class ClipboardHelper(private val context: Context) {
    fun copyToClipboard(text: String, reference: String) = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
        ClipData.newPlainText(reference, text)
    ).run { Toast.makeText(context,
        context.getString(R.string.clipboard_alert), Toast.LENGTH_SHORT
    ).show()
    }
}
