/*
 * Gives every presenter a coroutine scope on the IO dispatcher and one shared check of the stored
 * Parse session.
 */
package com.galnodor.ui.base

import com.parse.ParseException
import com.parse.ParseUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Base of the presenters: work launched here runs in the background; presenters hop to the main
 * thread themselves to touch the view.
 */
open class BasePresenter : CoroutineScope {

    enum class SessionStatus { SUCCESS, INVALID_SESSION_TOKEN, ERROR }

    /**
     * A supervisor job, so one failing launch does not cancel the presenter's other coroutines.
     */
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    /**
     * Checks the signed-in user's session with the server and reports the outcome on the main
     * thread: a session the server rejects is INVALID_SESSION_TOKEN, any other failure is ERROR.
     */
    fun validateSession(callback: (SessionStatus) -> Unit) {
        launch {
            val status = try {
                val user = ParseUser.getCurrentUser()
                // Having no signed-in user counts as an invalid session, not as an error.
                if (user == null) SessionStatus.INVALID_SESSION_TOKEN
                else {
                    // fetch is a blocking server call, which is why it runs on the IO dispatcher.
                    user.fetch()
                    SessionStatus.SUCCESS
                }
            } catch (e: ParseException) {
                if (e.code == ParseException.INVALID_SESSION_TOKEN) SessionStatus.INVALID_SESSION_TOKEN
                else SessionStatus.ERROR
            }
            // Only the callback is moved to the main thread.
            withContext(Dispatchers.Main) { callback(status) }
        }
    }
}
