package com.galnodor.ui.account

import android.app.AlertDialog
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Runs the main looper until [value] gives something (or 30 s pass). */
fun <T> waitFor(value: () -> T?): T? {
    val end = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(50)
    }
    return null
}

/** The fragment of this type shown in the activity's navigation host. */
inline fun <reified T : Fragment> FragmentActivity.shownFragment(): T? =
    supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        .filterIsInstance<T>().firstOrNull { it.isResumed }

/** The alert dialog on screen with this message or title text, once it shows. */
fun dialogWith(text: String): AlertDialog? = waitFor {
    (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.takeIf {
        it.isShowing && shadowOf(it).let { shadow -> shadow.message?.toString() == text || shadow.title?.toString() == text }
    }
}
