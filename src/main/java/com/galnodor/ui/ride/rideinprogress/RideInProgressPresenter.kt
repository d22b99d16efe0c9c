/*
 * Keeps lastStatus as the status last seen from the server, set by loadRide and by the passenger's
 * own actions (onBoarded, finishRide), so that polling reports each change only once. The
 * activity's timer calls requestDriverLocation, which reads the ride and then fetches the driver's
 * car colour and position through getDriver. requestRoute reads lastStatus to decide whether stops
 * are routed, so it depends on loadRide or onBoarded having run first. Positions the screen showed
 * are written to the local Track table on an IO scope, separate from the Parse callbacks.
 */
package com.galnodor.ui.ride.rideinprogress

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galnodor.core.AppNotificationManager
import com.galnodor.data.RideStatus
import com.galnodor.data.SessionManager
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.data.db.models.Track
import com.galnodor.models.Ride2
import com.galnodor.models.RideStop
import com.galnodor.utils.Constants
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.parse.ParseCloud
import com.parse.ParseObject
import com.parse.ParseQuery
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Follows the ride of the in-ride screen on the server: loads it, polls its status and the
 * driver's position, asks for routes, runs the boarding countdown and cancels the ride for the
 * passenger. A status change found by polling goes through the same dispatch as a pushed or
 * realtime one (AppNotificationManager.updateRideStatus); the start of the ride, which that
 * dispatch leaves to the screen, is broadcast here.
 */
class RideInProgressPresenter(
    private val view: RideInProgressActivity,
    private val session: SessionManager,
    private val database: AppRoomDatabase
) {
    /**
     * SupervisorJob keeps one failed insert from cancelling the scope for the inserts after it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var rideId: String? = null
    private var lastStatus: String? = null
    /**
     * The last colour sent to the view, so showRideInfo runs only when the colour changes.
     */
    private var carColor: String? = null

    fun loadRide(rideId: String?) {
        if (rideId == null) return
        this.rideId = rideId
        rideQuery().getInBackground(rideId) { ride, e ->
            if (e != null || ride == null) return@getInBackground
            val status = ride.rideStatusObject?.objectId ?: return@getInBackground
            // Recording the status here keeps the next poll from dispatching it again.
            lastStatus = status
            // The first status goes straight to the view, even when the session already holds it.
            view.sendRideStatus(rideId, status)
            ride.waypoints?.takeIf { it.isNotEmpty() }?.let { view.showRideStops(it) }
            view.startOldMarkerAnimation()
        }
    }

    /** Runs on the polling timer: the ride's status, then the driver's position. */
    fun requestDriverLocation() {
        val rideId = rideId ?: return
        rideQuery().getInBackground(rideId) { ride, e ->
            if (e != null || ride == null) return@getInBackground
            ride.rideStatusObject?.objectId?.let { onStatus(rideId, it) }
            ride.driver?.objectId?.let { requestDriverPosition(it) }
        }
    }

    fun refresh() = requestDriverLocation()

    /**
     * A status the session already holds came by push or realtime and was dispatched then; the
     * screen keeps a driver on site as WAITING.
     */
    private fun onStatus(rideId: String, status: String) {
        // Repeated polls of an unchanged status stop here.
        if (status == lastStatus) return
        lastStatus = status
        val known = session.getRideStatus()
        // Example: the server says DRIVER_ARRIVED while the session holds WAITING; the screen is
        // already past arrival, so nothing is sent.
        if (status == known || (status == RideStatus.DRIVER_ARRIVED && known == RideStatus.WAITING)) return
        view.sendRideStatus(rideId, status)
        when (status) {
            // STARTED skips AppNotificationManager, so the session status is updated here instead.
            RideStatus.STARTED -> {
                session.setRideStatus(status)
                LocalBroadcastManager.getInstance(view).sendBroadcast(Intent(Constants.ACTION_RIDE_STARTED))
            }
            else -> {
                if (status == RideStatus.DRIVER_ARRIVED) view.showArrival()
                AppNotificationManager.updateRideStatus(view.applicationContext, status, rideId)
            }
        }
    }

    private fun requestDriverPosition(driverId: String) {
        ParseCloud.callFunctionInBackground<ParseObject>("getDriver", hashMapOf("driverID" to driverId)) { driver, e ->
            if (e != null || driver == null || view.isFinishing) return@callFunctionInBackground
            driver.getString("cor_carro")?.takeIf { it != carColor }?.let {
                carColor = it
                view.showRideInfo(driverId, it)
            }
            driver.getParseGeoPoint("localizacao")?.let { view.updateLocation(it.latitude, it.longitude, 0.0) }
        }
    }

    /**
     * Asks the server for the road from [source] to [target]. Once the passenger is on board the
     * stops not yet reached and the second destination are passed through on the way.
     */
    fun requestRoute(source: LatLng, target: LatLng, secondDestination: LatLng?, waypoints: List<RideStop>?) {
        val stops = ArrayList<List<Double>>()
        if (lastStatus == RideStatus.STARTED) {
            // Reached stops are skipped, and the others keep their list order.
            waypoints?.filter { !it.isReached }?.forEach { stops.add(listOf(it.latitude, it.longitude)) }
            secondDestination?.let { stop ->
                if (waypoints?.none { it.latitude == stop.latitude && it.longitude == stop.longitude } != false) {
                    stops.add(listOf(stop.latitude, stop.longitude))
                }
            }
        }
        val params = hashMapOf(
            "origin" to listOf(source.latitude, source.longitude),
            "destination" to listOf(target.latitude, target.longitude),
            "waypoints" to stops
        )
        ParseCloud.callFunctionInBackground<Map<String, Any?>>("getRoute", params) { route, e ->
            val polyline = route?.get("polyline") as? String
            // On failure the map is told there is no route, with every other value null.
            if (e != null || polyline == null) {
                view.showRideMap(false, null, null, null, null, null)
                return@callFunctionInBackground
            }
            view.showRideMap(
                true, ArrayList(PolyUtil.decode(polyline)), null, null,
                (route["distance"] as? Number)?.toInt(), (route["time"] as? Number)?.toInt()
            )
        }
    }

    /** Keeps, on the device, where the driver was shown to the passenger. */
    fun saveDisplayedPosition(rideId: String?, position: LatLng, tag: String) {
        if (rideId == null) return
        scope.launch {
            database.trackDao().insert(Track(position.latitude, position.longitude, System.currentTimeMillis(), tag, rideId))
        }
    }

    /** The time left of the driver's wait at the pickup, counted from the driver's arrival. */
    fun startCountdown() {
        // Falls back to the session's ride id when loadRide has not run.
        val rideId = rideId ?: session.getRideId() ?: return
        rideQuery().getInBackground(rideId) { ride, e ->
            if (e != null || ride == null) return@getInBackground
            val arrivedAt = ride.getDate(ARRIVAL_TIME)?.time ?: System.currentTimeMillis()
            // BOARDING_LIMIT_MS is 300000, so a driver who arrived 120000 ms ago leaves 180000 ms;
            // a ride with no arrival time counts from now, which gives the full five minutes.
            val left = arrivedAt + BOARDING_LIMIT_MS - System.currentTimeMillis()
            if (left > 0) view.showBoardingCount(left) else view.showBoardingTimeLimit()
        }
    }

    fun onBoardingTimeExpired() = view.showBoardingTimeLimit()

    /**
     * The passenger is on board: the foreground service stops, so from here the screen learns
     * the driver's position and the end of the ride by polling.
     */
    fun onBoarded() {
        // Set before polling resumes, so the next poll of STARTED is not dispatched and no second
        // broadcast fires.
        lastStatus = RideStatus.STARTED
        session.setRideStatus(RideStatus.STARTED)
        view.stopForegroundService()
        view.startOldMarkerAnimation()
    }

    /** The passenger's answer to "is this your driver?" on a ride asked for someone else. */
    fun answerDriverConfirmation(confirmed: Boolean) {
        val rideId = rideId ?: return
        // An object made without data stands for the existing ride, so only driverConfirmed is
        // written.
        ParseObject.createWithoutData(Constants.RIDE_CLASS, rideId).apply {
            put(DRIVER_CONFIRMED, confirmed)
            saveInBackground()
        }
    }

    /** Cancels the ride for the passenger; the screen then asks for the reason. */
    fun finishRide(ride: Ride2) {
        val rideId = ride.objectId
        ParseCloud.callFunctionInBackground<Any>("cancelRide", hashMapOf("rideId" to rideId)) { _, e ->
            if (e != null) {
                view.showCancelFailed()
                return@callFunctionInBackground
            }
            // Recording CANCELED keeps a later poll from dispatching the cancel again.
            lastStatus = RideStatus.CANCELED
            session.setRideStatus(RideStatus.CANCELED)
            session.setRideActive(false)
            view.showRideCanceled(rideId)
        }
    }

    private fun rideQuery(): ParseQuery<Ride2> = ParseQuery.getQuery(Ride2::class.java)

    companion object {
        /** When the driver reached the pickup (set by the driver's app). */
        private const val ARRIVAL_TIME = "horaChegada"
        private const val DRIVER_CONFIRMED = "driverConfirmed"
        private const val BOARDING_LIMIT_MS = 5 * 60 * 1000L
    }
}
