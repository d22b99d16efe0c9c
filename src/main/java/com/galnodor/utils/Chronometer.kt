/*
 * Counts elapsed time on the main looper. start records an uptime baseline and posts a runnable
 * that passes the elapsed milliseconds to the listener, then posts itself again every second while
 * isRunning is true. stop clears the flag and removes the pending post.
 */
package com.galnodor.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

/**
 * Uses [Handler] to 'tick' every [UPDATE_INTERVAL_MS] after [start]. End with [stop] or [reset].
 * Passes the elapsed time since [start] in milliseconds to the [ChronometerListener].
 */
class Chronometer {
    private var startTime: Long = 0L
    private var elapsedTime: Long = 0L
    private var isRunning = false
    private val handler = Handler(Looper.getMainLooper())
    private var listener: ChronometerListener? = null

    companion object {
        private const val TAG = "Chronometer"
        private const val UPDATE_INTERVAL_MS: Long = 1000L
    }

    /**
     * The first tick runs right after start, so the listener gets a value near 0, then about 1000,
     * 2000 and so on.
     */
    private val tickRunnable = object: Runnable {
        override fun run() {
            if (isRunning) {
                elapsedTime = SystemClock.uptimeMillis() - startTime
                listener?.onTick(elapsedTime)
                handler.postDelayed(this, UPDATE_INTERVAL_MS)
            }
        }
    }

    fun reset() {
        Log.d(TAG, "resetChronometer: isRunning:$isRunning")
        stop()
        elapsedTime = 0L
    }

    fun start() {
        Log.d(TAG, "startChronometer: isRunning:$isRunning")
        // A second start while running keeps the original baseline.
        if (!isRunning) {
            startTime = SystemClock.uptimeMillis()
            isRunning = true
            handler.post(tickRunnable)
        }
    }

    fun stop() {
        Log.d(TAG, "stopChronometer: isRunning:$isRunning")
        // A later start takes a fresh baseline, so timing does not resume from the stopped value.
        if (isRunning) {
            isRunning = false
            handler.removeCallbacks(tickRunnable)
        }
    }

    fun setListener(listener: ChronometerListener) {
        Log.d(TAG, "setChronometerListener: isRunning:$isRunning")
        this.listener = listener
    }
}
