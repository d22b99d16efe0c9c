/*
 * Keeps one client, one push token and the session for the whole process. refreshClient loads
 * Client.current on the IO dispatcher and copies a token received earlier onto it. setPushToken
 * puts a later token on a client already held, so the token reaches the client in either order.
 * awaitInstance and load run that refresh only when a user is signed in and no client is held yet.
 */
package com.galnodor.core

import com.galnodor.data.SessionManager
import com.galnodor.models.Client
import com.galnodor.utils.Constants
import com.parse.ParseObject
import com.parse.ParseUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The signed-in client, its push token and the ride the session points at, shared app-wide.
 * The application gives it the session at start.
 */
object AppState {

    var session: SessionManager? = null

    /**
     * Written on an IO thread by refreshClient and read from the main thread, hence volatile.
     */
    @Volatile
    private var client: Client? = null

    private var pushToken: String? = null

    /** Reads the signed-in user's Cliente row from the server. */
    suspend fun refreshClient() = withContext(Dispatchers.IO) {
        client = Client.current.also { loaded -> pushToken?.let { loaded.deviceToken = it } }
    }

    fun getCurrentClient(): Client? = client

    fun getClient(): Client? = client

    fun setCurrentClient(current: Client?) {
        client = current
    }

    fun instance(): AppState = this

    /** This state, with the client read first when a user is signed in and none is held yet. */
    suspend fun awaitInstance(): AppState {
        if (client == null && ParseUser.getCurrentUser() != null) refreshClient()
        return this
    }

    suspend fun load(): AppState = awaitInstance()

    fun currentUser(): Client? = client

    /** The current ride, as a pointer to its row. */
    val ride: ParseObject?
        get() = session?.getCurrentRideId()?.let { ParseObject.createWithoutData(Constants.RIDE_CLASS, it) }

    /** Keeps the push token and puts it on the client, which sends it with its device info. */
    fun setPushToken(token: String) {
        pushToken = token
        client?.deviceToken = token
    }

    /** A token issued later is also saved on the client row. */
    fun saveFcmToken(token: String) {
        setPushToken(token)
        // With no client held this saves nothing; the token is still kept and applied at the next
        // refreshClient.
        client?.saveInBackground()
    }
}
