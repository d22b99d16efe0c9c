/*
 * Adds FLAG_IMMUTABLE on API 23 and later, where that flag exists; older versions get the flags
 * unchanged.
 */
package com.galnodor.utils

import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {
    /** Adds FLAG_IMMUTABLE, which Android 12 and later require on every PendingIntent. */
    @JvmStatic
    fun resolve(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags
}
