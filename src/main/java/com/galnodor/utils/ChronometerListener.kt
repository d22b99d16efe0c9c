/*
 * A single-method callback, so a Kotlin lambda can serve as the listener.
 */
package com.galnodor.utils

/** Receives the milliseconds elapsed since [Chronometer.start], once per tick. */
fun interface ChronometerListener {
    fun onTick(elapsedMs: Long)
}
