/*
 * Shows a step hint as an AlertDialog after a delay and removes it on the owner's ON_DESTROY.
 * prepare must be called first to register that observer. Pending shows and the shown dialog share
 * the main-thread handler and the dialog field, and dismiss clears both.
 */
package com.galnodor.utils

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.galnodor.R
import com.galnodor.data.SessionManager

/**
 * A hint panel that explains the current step of a screen. It appears after a delay, only while
 * the app's hints (spotlight) are on, and goes away with the screen that shows it.
 */
class StepPanel(
    private val activity: Activity,
    private val owner: LifecycleOwner,
    private val session: SessionManager
) {
    /**
     * Runs delayed shows on the main thread, as dialogs need.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var dialog: AlertDialog? = null

    fun prepare(): StepPanel {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dismiss()
        })
        return this
    }

    fun show(step: String, inflater: LayoutInflater, delayMillis: Long) {
        // The setting is read when show is called, not when the delay ends.
        if (!session.settings.showSpotlight) return
        handler.postDelayed({
            // Skips the show when the activity is finishing or a hint is already on screen, so
            // hints never stack.
            if (activity.isFinishing || dialog?.isShowing == true) return@postDelayed
            val text = inflater.inflate(android.R.layout.simple_list_item_1, null) as TextView
            text.text = step
            dialog = AlertDialog.Builder(activity)
                .setView(text)
                .setPositiveButton(R.string.ok, null)
                .show()
        }, delayMillis)
    }

    fun dismiss() {
        // A null token removes every pending callback of this handler, so a delayed show cannot
        // fire after destroy.
        handler.removeCallbacksAndMessages(null)
        dialog?.dismiss()
        dialog = null
    }
}
