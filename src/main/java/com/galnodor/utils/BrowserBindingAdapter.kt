/*
 * Binds the onClickOpenBrowser layout attribute so that a click on the view opens the url with an
 * ACTION_VIEW intent.
 */
package com.galnodor.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.databinding.BindingAdapter

import kotlin.jvm.JvmStatic

object BrowserBindingAdapter {
    @BindingAdapter("onClickOpenBrowser")
    @JvmStatic
    fun setOnClickOpenBrowser(view: View, url: String) {
        view.setOnClickListener { openUrlOnClick(view, url, it) }
    }

    private fun openUrlOnClick(view: View, url: String, it: View) {
        // A click does nothing unless the view's context is an Activity.
        if (view.context is Activity) {
            ViewUtils.runWithContext(view.context) { ctx ->
                val browserIntent = Intent(Intent.ACTION_VIEW)
                // The url string is parsed as given, and the system picks the app that handles it.
                browserIntent.data = Uri.parse(url)
                ctx.startActivity(browserIntent)
            }
        }
    }
}
