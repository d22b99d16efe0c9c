// Stand-in for LottieAlertDialog (com.github.mayuce:LottieAlertDialog), an animated dialog: the Builder members the app calls, shown as a plain android.app.AlertDialog
// with a title, a description and up to two buttons (no Lottie animation).
package com.labters.lottiealertdialoglibrary

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class LottieAlertDialog private constructor(context: Context) : AlertDialog(context) {

    /** The stand-in looks the same for every DialogTypes type. */
    class Builder(private val context: Context, type: Int) {
        /** A dialog showing the given Lottie asset (the stand-in shows no animation). */
        constructor(context: Context, type: Int, lottieFileAsset: String) : this(context, type)

        private var title: String? = null
        private var description: String? = null
        private var positiveText: String? = null
        private var negativeText: String? = null
        private var positiveListener: ClickListener? = null
        private var negativeListener: ClickListener? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setDescription(description: String) = apply { this.description = description }
        fun setPositiveText(text: String) = apply { positiveText = text }
        fun setNegativeText(text: String) = apply { negativeText = text }
        fun setPositiveListener(listener: ClickListener) = apply { positiveListener = listener }
        fun setNegativeListener(listener: ClickListener) = apply { negativeListener = listener }

        fun build(): LottieAlertDialog = LottieAlertDialog(context).also { dialog ->
            dialog.setTitle(title)
            dialog.setMessage(description)
            positiveText?.let { text ->
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, text) { _, _ -> positiveListener?.onClick(dialog) }
            }
            negativeText?.let { text ->
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text) { _, _ -> negativeListener?.onClick(dialog) }
            }
        }
    }
}
