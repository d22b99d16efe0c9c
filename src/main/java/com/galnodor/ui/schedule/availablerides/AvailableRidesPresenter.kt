/*
 * Loads the offered rides through fetchScheduledRides on Dispatchers.IO and passes either the list
 * or the empty state to the view. Accepting an offer calls acceptScheduledRide and then always
 * reloads the list.
 */
package com.galnodor.ui.schedule.availablerides

import com.galnodor.data.SessionManager
import com.galnodor.models.Ride
import com.galnodor.ui.base.BasePresenter
import com.galnodor.ui.schedule.fetchScheduledRides
import com.galnodor.utils.ViewUtils
import com.parse.ParseCloud
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The client's scheduled rides a driver offered to take, and the client's acceptance. */
class AvailableRidesPresenter(
    private val view: AvailableRidesView,
    private val sessionManager: SessionManager,
) : BasePresenter() {

    fun loadRides(onDone: (() -> Unit)? = null) {
        launch {
            try {
                val rides = withContext(Dispatchers.IO) { fetchScheduledRides("offered") }
                ViewUtils.runOnMain { view.showAvailableRides(rides) }
            } catch (e: Exception) {
                e.printStackTrace()
                ViewUtils.runOnMain { view.showNoAvailableRides() }
            }
            // Runs after success and failure alike, so a caller can end a refresh in either case.
            onDone?.let { ViewUtils.runOnMain(it) }
        }
    }

    /** Accepts the driver's offer; [onDone] runs once the server took it, then the list reloads. */
    fun acceptRide(ride: Ride, onDone: () -> Unit) {
        launch {
            try {
                withContext(Dispatchers.IO) {
                    ParseCloud.callFunction<Any>("acceptScheduledRide", mapOf("rideId" to ride.id))
                }
                ViewUtils.runOnMain(onDone)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reloads even after a failed accept, which leaves onDone unrun.
            loadRides()
        }
    }
}
