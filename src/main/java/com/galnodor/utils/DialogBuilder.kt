/*
 * Collects dialog settings in fields and assembles them only in create. A vertical layout holds
 * the optional 120 dp animation, then the content view, and AlertDialog supplies the title,
 * message and close button around it. Many setters are second names for one another. The created
 * dialog is kept so that dismiss and the default close action can reach it.
 */
package com.galnodor.utils

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.galnodor.R

/**
 * Builds an AlertDialog around a content layout, with an optional title, message, looping Lottie
 * animation above the content and close button. Call the setters, then [create]; [dismiss] closes
 * the created dialog.
 */
class DialogBuilder(private val context: Context, private val inflater: LayoutInflater) {

    /**
     * 0 lets AlertDialog.Builder resolve the alert-dialog theme from the context.
     */
    @StyleRes
    private var theme = 0
    private var content: View? = null
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var cancelable = true
    /**
     * 0 means no animation view is added.
     */
    @RawRes
    private var animation = 0
    private var closeAction: (() -> Unit)? = null
    private var dialog: AlertDialog? = null

    /** The dialog takes the context's default alert-dialog theme. */
    fun withDefaultTheme(): DialogBuilder = withTheme(0)

    /**
     * init, prepare and setup all reset the theme to 0.
     */
    fun init(): DialogBuilder = withDefaultTheme()

    fun prepare(): DialogBuilder = withDefaultTheme()

    fun setup(): DialogBuilder = withDefaultTheme()

    fun withTheme(@StyleRes themeRes: Int): DialogBuilder = apply { theme = themeRes }

    fun setStyle(@StyleRes themeRes: Int): DialogBuilder = withTheme(themeRes)

    /** Inflates [layoutRes] as the dialog's content and returns it for the caller to fill in. */
    fun setContentLayout(@LayoutRes layoutRes: Int): View = inflater.inflate(layoutRes, null).also { content = it }

    /**
     * setView, inflate and inflateContent replace any earlier content. Inflating with no parent
     * drops the layout root's own layout_ attributes.
     */
    fun setView(@LayoutRes layoutRes: Int): View = setContentLayout(layoutRes)

    fun inflate(@LayoutRes layoutRes: Int): View = setContentLayout(layoutRes)

    fun inflateContent(@LayoutRes layoutRes: Int): View = setContentLayout(layoutRes)

    /**
     * The title is resolved to text now, from the builder's context.
     */
    fun setTitle(@StringRes titleRes: Int): DialogBuilder = apply { title = context.getString(titleRes) }

    fun setMessage(text: String): DialogBuilder = apply { message = text }

    fun setCancelable(value: Boolean): DialogBuilder = apply { cancelable = value }

    fun setAnimation(@RawRes animationRes: Int): DialogBuilder = apply { animation = animationRes }

    /** Adds a close button that runs [action]. */
    fun setCloseAction(action: () -> Unit): DialogBuilder = apply { closeAction = action }

    /** Adds a close button that dismisses the dialog. */
    fun showCloseButton(): DialogBuilder = setCloseAction { dismiss() }

    fun create(): AlertDialog? {
        val builder = AlertDialog.Builder(context, theme).setCancelable(cancelable)
        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it) }
        // AlertDialog dismisses itself after a button click, so the close action runs and the
        // dialog then closes.
        closeAction?.let { action -> builder.setNegativeButton(R.string.dialog_close) { _, _ -> action() } }
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        if (animation != 0) {
            val animationView = LottieAnimationView(context).apply {
                setAnimation(animation)
                repeatCount = LottieDrawable.INFINITE
                playAnimation()
            }
            // Height is 120 dp converted with dpToPx; the width fills the dialog.
            root.addView(animationView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 120)))
        }
        content?.let { root.addView(it) }
        builder.setView(root)
        // Each call builds a new dialog and replaces the stored one, so dismiss closes only the
        // latest.
        dialog = builder.create()
        return dialog
    }

    fun dismiss() {
        // Before create there is no dialog, and nothing happens.
        dialog?.dismiss()
    }
}
