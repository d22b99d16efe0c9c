/*
 * Fetches the ride with the blocking getRideDetails call inside Dispatchers.IO. It then hands
 * every view update to ViewUtils.runOnMain in one block, so the screen gets its details, status,
 * route and help buttons together. An exception from the call ends in showRideDetailsError.
 */
package com.galnodor.ui.ridedetails

import com.galnodor.R
import com.galnodor.data.RideStatus
import com.galnodor.models.Ride2
import com.galnodor.ui.base.BasePresenter
import com.galnodor.ui.ridehelp.web.WebHelpLink
import com.galnodor.utils.AppUtils
import com.galnodor.utils.ViewUtils
import com.parse.ParseCloud
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Loads one of the client's rides with its driver, status and payment for RideDetailsActivity. */
class RideDetailsPresenter(private val view: RideDetailsView) : BasePresenter() {

    fun loadRide(rideId: String?) {
        // A null or blank id closes the screen without a call.
        if (rideId.isNullOrBlank()) return view.hideRideDetails()
        launch {
            try {
                val ride = withContext(Dispatchers.IO) {
                    ParseCloud.callFunction<Ride2>("getRideDetails", mapOf("rideId" to rideId))
                }
                ViewUtils.runOnMain {
                    view.showRideDetails(ride, ride.driver?.let { AppUtils.parseDriver(it) })
                    view.showRideStatus(statusText(ride.status?.objectId))
                    view.showDetailsRoute(ride.origin, ride.destination)
                    WebHelpLink.WebHelpAction.values().forEach {
                        // Help pages are keyed by the tracking code when the ride has one, else by
                        // its object id.
                        view.showHelpAction(it, ride.trackingCode ?: ride.objectId)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ViewUtils.runOnMain { view.showRideDetailsError() }
            }
        }
    }

    /**
     * Maps a status id to its label; for example, CLOSED shows as finished, and a null or unknown
     * id shows as in progress.
     */
    private fun statusText(statusId: String?): Int = when (statusId) {
        RideStatus.FINISHED, RideStatus.CLOSED -> R.string.ride_status_finished
        RideStatus.CHARGED -> R.string.ride_status_charged
        RideStatus.CANCELED, RideStatus.CANCELED_BY_DRIVER -> R.string.ride_status_canceled
        RideStatus.EXPIRED, RideStatus.NOT_ACCEPTED -> R.string.ride_status_not_accepted
        else -> R.string.ride_status_in_progress
    }
}
