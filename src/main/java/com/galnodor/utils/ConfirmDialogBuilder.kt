/*
 * Fluent builder over one inflated confirm_dialog binding. Setters write the title, message and
 * buttons straight into the views, and create wraps them in an AlertDialog whose reference the
 * button listeners use to close it. Call withDefaults before adding buttons, since it hides both
 * buttons again.
 */
package com.galnodor.utils

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import com.galnodor.databinding.ConfirmDialogBinding

/**
 * A dialog with a title, a message, a confirm button and an optional cancel button (layout
 * confirm_dialog). The confirm button is shown once [withPositiveButton] or [setOnConfirmListener]
 * sets what it does.
 */
class ConfirmDialogBuilder(private val context: Context, inflater: LayoutInflater) {

    /**
     * Inflated once per builder; every setter changes these views directly rather than storing
     * values.
     */
    private val binding = ConfirmDialogBinding.inflate(inflater)
    private var cancelable = true
    /**
     * Set by create; the buttons' dismiss calls reach the dialog only through this field.
     */
    private var dialog: AlertDialog? = null

    /** Starts from the plain form: no buttons, cancelable with back or an outside touch. */
    fun withDefaults(): ConfirmDialogBuilder = apply {
        cancelable = true
        ViewUtils.hide(binding.btnPositive)
        ViewUtils.hide(binding.btnNegative)
    }

    /**
     * init and applyDefaults are other names for withDefaults.
     */
    fun init(): ConfirmDialogBuilder = withDefaults()

    fun applyDefaults(): ConfirmDialogBuilder = withDefaults()

    fun setTitle(title: String): ConfirmDialogBuilder = apply { binding.title.text = title }

    fun setMessage(message: String): ConfirmDialogBuilder = apply { binding.description.text = message }

    /** The confirm button just closes the dialog. */
    fun withPositiveButton(): ConfirmDialogBuilder = setOnConfirmListener { onFinish -> onFinish() }

    fun withDefaultButton(): ConfirmDialogBuilder = withPositiveButton()

    /** Adds a cancel button that closes the dialog. */
    fun withCancelButton(): ConfirmDialogBuilder = apply {
        ViewUtils.show(binding.btnNegative)
        // dialog is read when the button is clicked, not now, so the listener works once create
        // has run.
        binding.btnNegative.setOnClickListener { dialog?.dismiss() }
    }

    /** Back and outside touches no longer close the dialog. */
    fun disableCancel(): ConfirmDialogBuilder = apply { cancelable = false }

    /**
     * The confirm button runs [action] and leaves the dialog open; [action] gets the function that
     * closes it, to call when its work is done.
     */
    fun setOnConfirmListener(action: (onFinish: () -> Unit) -> Unit): ConfirmDialogBuilder = apply {
        ViewUtils.show(binding.btnPositive)
        // Example: an action that saves, then calls its argument on success, closes the dialog
        // only after the save. An action that never calls it keeps the dialog open.
        binding.btnPositive.setOnClickListener { action { dialog?.dismiss() } }
    }

    fun setButton(action: (onFinish: () -> Unit) -> Unit): ConfirmDialogBuilder = setOnConfirmListener(action)

    fun create(): AlertDialog? {
        // cancelable is read here, so disableCancel must come before create.
        dialog = AlertDialog.Builder(context)
            .setView(binding.root)
            .setCancelable(cancelable)
            .create()
        return dialog
    }

    fun build(): AlertDialog? = create()
}
