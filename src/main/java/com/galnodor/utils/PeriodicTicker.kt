/*
 * Reports elapsed time as a string every 100 ms on the main looper, counting ticks instead of
 * reading a clock.
 */
package com.galnodor.utils

import android.os.Handler
import android.os.Looper

class PeriodicTicker(listener: TickListener) {
    private var elapsedMillis = 0L
    private val intervalMillis = 100L
    private val handler = Handler(Looper.getMainLooper())
    private val tickRunnable = Runnable { tick(listener) }

    private fun tick(listener: TickListener) {
        // The counter grows by one interval per tick, so the third tick reports 300, and stop
        // resets it to 0.
        elapsedMillis += intervalMillis
        handler.postDelayed(tickRunnable, intervalMillis)
        listener.onTick(elapsedMillis.toString())
    }

    interface TickListener { fun onTick(elapsedMillis: String) }
    fun start() { handler.postDelayed(tickRunnable, intervalMillis) }
    fun stop() { handler.removeCallbacks(tickRunnable); elapsedMillis = 0L }
}
