/*
 * Wraps a callback so that a call starts a delayed job and further calls are dropped while that
 * job runs; the callback then runs on the main thread with the value from the call that started
 * the job.
 */
package com.galnodor.utils

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class Debouncer(private var delayMs: Long = 800L) : CoroutineScope {

    /**
     * As a SupervisorJob parent, one failed child job does not cancel the scope, so later calls
     * can still launch.
     */
    private val scope = SupervisorJob()

    override val coroutineContext: CoroutineContext = scope + Dispatchers.Default

    fun <T> debounce(callback: (T) -> Unit): (T) -> Unit {
        Log.d(TAG, "Debounce:")
        // Captured by the returned lambda, so each debounce() result has its own independent
        // window.
        var job: Job? = null

        return { value ->
            Log.d(TAG, "Debounce...")
            // With 800 ms, calls at 0, 300 and 700 ms launch one job, and the callback gets the
            // value from 0 ms; a call after that job completes starts a new one.
            if (job == null || job?.isCompleted == true) {
                job = launch {
                    delay(delayMs)
                    ViewUtils.runOnMain {
                        Log.d(TAG, "Debounce back!")
                        callback(value)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "Debounce"
    }
}
