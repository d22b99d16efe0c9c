/*
 * Every action goes to the server on Dispatchers.IO and comes back to the view through
 * ViewUtils.runOnMain. Cancelling, and a start that fails, both end by refetching the booked list.
 */
package com.galnodor.ui.schedule.bookedrides

import android.content.Context
import com.galnodor.data.SessionManager
import com.galnodor.ui.base.BasePresenter
import com.galnodor.ui.schedule.fetchScheduledRides
import com.galnodor.utils.ViewUtils
import com.galnodor.workers.RideSyncScheduler
import com.parse.ParseCloud
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The client's open bookings: list them, cancel one, or start one whose driver is confirmed. */
class BookedRidesPresenter(
    private val view: BookedRidesView,
    private val sessionManager: SessionManager,
) : BasePresenter() {

    fun fetch(onDone: (() -> Unit)? = null) {
        launch {
            try {
                val rides = withContext(Dispatchers.IO) { fetchScheduledRides("booked") }
                ViewUtils.runOnMain {
                    // An empty list shows the empty state and is still passed to showBookedRides.
                    if (rides.isEmpty()) view.showNoBookedRides()
                    view.showBookedRides(rides)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ViewUtils.runOnMain { view.hideBookedRides() }
            }
            // Runs after success and failure alike.
            onDone?.let { ViewUtils.runOnMain(it) }
        }
    }

    /** Cancels the booking on the server; [onDone] then clears what the device keeps of it. */
    fun deleteRide(rideId: String, onDone: () -> Unit) {
        launch {
            try {
                withContext(Dispatchers.IO) {
                    ParseCloud.callFunction<Any>("cancelScheduledRide", mapOf("rideId" to rideId))
                }
                ViewUtils.runOnMain(onDone)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Refetches whether or not the cancel succeeded; onDone runs only on success.
            fetch()
        }
    }

    /**
     * Turns the booking into the current ride (a new ride row), drops its pending reminders and
     * opens that ride's screen through the view. A booking without a confirmed driver can't start; the list reloads.
     */
    fun startRide(rideId: String, context: Context) {
        launch {
            try {
                val started = withContext(Dispatchers.IO) {
                    ParseCloud.callFunction<Map<String, Any?>>("startScheduledRide", mapOf("rideId" to rideId))
                }
                // The reply names the new ride; if rideId is missing, the cast throws and the
                // catch reloads the list.
                val raceId = started["rideId"] as String
                // The new id becomes the session's current ride before the ride screen opens.
                sessionManager.setCurrentRideId(raceId)
                // Reminders are keyed by the booking's id, not by the new ride's id.
                RideSyncScheduler.cancel(context, rideId)
                ViewUtils.runOnMain { view.openStartedRide(raceId) }
            } catch (e: Exception) {
                e.printStackTrace()
                fetch()
            }
        }
    }
}
