/*
 * Wraps a Kotlin lambda in a TimerTask and calls it each time the task runs.
 */
package com.galnodor.utils

import java.util.TimerTask

class CallbackTimerTask(private val callback: () -> Unit) : TimerTask() {
    override fun run() {
        callback()
    }
}
