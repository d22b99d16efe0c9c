/*
 * Visibility setters that accept null, guards that run a block only while a Context can still be
 * used, a network check, main-thread helpers and keyboard control. The top-level functions and
 * extensions at the end of the file forward to the same ViewUtils methods. Several names are
 * aliases: runInContext, withContext and showDialog call runWithContext, and runOnMainThread and
 * awaitAction call runOnMain. The only state is the lazily created main-looper Handler that
 * runDelayed uses.
 */
package com.galnodor.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers

/**
 * View and thread helpers shared by every screen.
 */
object ViewUtils {

    /**
     * Created on the first runDelayed call. Because it is bound to the main looper, blocks run on
     * the main thread whatever thread posts them.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun show(view: View?) {
        // A null view is ignored, here and in hide and invisible.
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        // GONE also gives up the view's layout space; invisible keeps that space.
        view?.visibility = View.GONE
    }

    @JvmStatic
    fun invisible(view: View?) {
        view?.visibility = View.INVISIBLE
    }

    /**
     * Runs [block] with [context] unless it is null or an Activity that is finishing or destroyed,
     * where showing dialogs or toasts would fail.
     */
    @JvmStatic
    fun runWithContext(context: Context?, block: (Context) -> Unit) {
        if (context == null) return
        // Only Activities are checked; an application context always passes.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        block(context)
    }

    @JvmStatic
    fun runInContext(context: Context?, block: (Context) -> Unit) = runWithContext(context, block)

    @JvmStatic
    fun withContext(context: Context?, block: (Context) -> Unit) = runWithContext(context, block)

    /** [block] builds and shows a dialog; it runs only while [context] can still show one. */
    @JvmStatic
    fun showDialog(context: Context?, block: (Context) -> Unit) = runWithContext(context, block)

    /** Runs [block] only while a network connection is available. */
    @JvmStatic
    fun checkConnectionThen(context: Context, block: (Context) -> Unit) {
        // When offline the block is skipped silently, and the caller gets no signal.
        if (isNetworkAvailable(context)) runWithContext(context, block)
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        // A null manager or no active network gives false.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        @Suppress("DEPRECATION")
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** Switches to the main thread for [block] and returns once it has run. */
    suspend fun runOnMain(block: () -> Unit) = kotlinx.coroutines.withContext(Dispatchers.Main) { block() }

    suspend fun runOnMainThread(block: () -> Unit) = runOnMain(block)

    suspend fun awaitAction(block: () -> Unit) = runOnMain(block)

    /**
     * runOnUiThread runs the block at once when already on the UI thread, and otherwise posts it.
     */
    @JvmStatic
    fun runOnUi(activity: Activity, block: () -> Unit) = activity.runOnUiThread(block)

    /** Posts [block] to the main thread after [delayMs] milliseconds. */
    @JvmStatic
    fun runDelayed(delayMs: Long, block: () -> Unit) {
        // The delay counts from the moment of posting.
        mainHandler.postDelayed(block, delayMs)
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Falls back to the decor view when nothing has focus, so there is still a window token to
        // pass.
        val view = activity.currentFocus ?: activity.window.decorView
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Does nothing when no view has focus.
        activity.currentFocus?.let { imm.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT) }
    }
}

/**
 * Top-level forwarders let callers skip the ViewUtils prefix.
 */
fun runWithContext(context: Context?, block: (Context) -> Unit) = ViewUtils.runWithContext(context, block)

fun Context.runOnContext(block: (Context) -> Unit) = ViewUtils.runWithContext(this, block)

fun show(view: View?) = ViewUtils.show(view)

fun hide(view: View?) = ViewUtils.hide(view)

/**
 * Both this extension and the top-level show(View?) would compile to a static show(View) in the
 * same file class, so the JVM name is changed to avoid the clash.
 */
@JvmName("showExt")
fun View.show() = ViewUtils.show(this)

fun View.showView() = ViewUtils.show(this)

fun View.hideView() = ViewUtils.hide(this)

/** Shows [view] and fades it in from transparent over [durationMs]. */
fun fadeIn(view: View, durationMs: Long) {
    // Alpha is set to 0 before the view is made visible, so no frame shows it at full opacity.
    view.alpha = 0f
    view.visibility = View.VISIBLE
    view.animate().alpha(1f).setDuration(durationMs).start()
}

/** Runs [block], which loads photos with Glide, only while this activity is alive. */
fun Activity.withPhotoLoader(block: () -> Unit) {
    // The check covers only the moment of the call.
    if (!isFinishing && !isDestroyed) block()
}

/**
 * Shows [uri] full size in [expanded] over [container]; tapping the expanded photo closes it.
 */
fun ImageView.showExpandedPhoto(expanded: ImageView, container: ViewGroup, uri: Uri) {
    // Animates the change in the expanded view's visibility within container.
    TransitionManager.beginDelayedTransition(container)
    // The thumbnail's current drawable shows at once while Glide loads the full uri.
    expanded.setImageDrawable(drawable)
    com.bumptech.glide.Glide.with(expanded).load(uri).into(expanded)
    expanded.visibility = View.VISIBLE
    // Setting the listener replaces any earlier one on the expanded view.
    expanded.setOnClickListener {
        TransitionManager.beginDelayedTransition(container)
        expanded.visibility = View.GONE
    }
}
