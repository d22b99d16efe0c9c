/*
 * Sends events at info level, with their parameters printed as a map, and errors at error level to
 * the Android log under one tag; a null error is logged as "unknown error".
 */
package com.galnodor.core

import android.util.Log

/**
 * Usage analytics. Events are written to the log under [TAG], with their parameters.
 */
class Analytics {

    companion object ErrorLogger {
        private const val TAG = "Analytics"

        @JvmStatic
        @JvmOverloads
        fun logEvent(name: String, params: Map<String, Any?> = emptyMap()) {
            Log.i(TAG, "$name $params")
        }

        @JvmStatic
        fun logError(message: String?) {
            Log.e(TAG, message ?: "unknown error")
        }
    }
}
