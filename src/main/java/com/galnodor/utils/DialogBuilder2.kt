/*
 * Builds an AlertDialog with a transparent window around an inflated layout. Each setter writes
 * into a view of the current layout and returns the builder for chaining. create() attaches that
 * view and stores the dialog, which the close button's dismiss action depends on.
 */
package com.galnodor.utils

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import com.galnodor.R

class DialogBuilder2(private val context: Context, private val inflater: LayoutInflater) {

    /**
     * Default layout; every setter looks up its ids inside whichever view is current at the time
     * of the call.
     */
    private var view: View = inflater.inflate(R.layout.dialog_layout_2, null)
    private var builder: AlertDialog.Builder? = AlertDialog.Builder(context)
    private var dialog: AlertDialog? = null

    fun create(): AlertDialog? {
        builder?.setView(view)
        dialog = builder?.create()
        // The transparent window background leaves only the layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        return dialog
    }

    fun setOnCloseClick(callback: (() -> Unit) -> Unit): DialogBuilder2 {
        return this.apply {
            view.findViewById<Button>(R.id.ok).setOnClickListener {
                this@DialogBuilder2.onDismissClick(callback, it)
            }
        }
    }

    // Hands the callback a function that dismisses the dialog
    private fun onDismissClick(callback: (() -> Unit) -> Unit, view: View) {
        // The dialog stays null until create() runs, so calling the passed function before then
        // does nothing.
        callback { dialog?.dismiss() }
    }

    fun setIcon(@DrawableRes iconRes: Int): DialogBuilder2 {
        return this.apply {
            view.findViewById<AppCompatImageView>(R.id.icon).setImageResource(iconRes)
        }
    }

    /**
     * This replaces the view, so setters applied to the old view are lost. setIcon and
     * setOnCloseClick would throw if the new layout lacks their ids, while the message and
     * button-text setters silently skip a missing view.
     */
    fun setLayout(@LayoutRes layoutRes: Int): View {
        view = inflater.inflate(layoutRes, null)
        return view
    }

    fun setMessageRes(@StringRes messageRes: Int): DialogBuilder2 {

        return this.apply {
            view.findViewById<TextView>(R.id.textView3)?.setText(messageRes)
        }
    }

    fun setMessage(message: Spanned): DialogBuilder2 {

        return this.apply {
            view.findViewById<TextView>(R.id.textView3)?.setText(message)
        }
    }

    fun setMessage(message: String): DialogBuilder2 {

        return this.apply {
            view.findViewById<TextView>(R.id.textView3)?.text = message
        }
    }

    fun setButtonText(@StringRes textRes: Int): DialogBuilder2 {
        return this.apply {
            view.findViewById<TextView>(R.id.button_text)?.setText(textRes)
        }
    }
}
