/*
 * One shared instance keeps rides in a concurrent map by id. getRide returns a cached ride at
 * once, or fetches it on the IO dispatcher with its driver and service included, and caches only
 * successful fetches. getDriver reads display text from that driver without another call.
 * removeRide drops the entry, so a later call fetches again.
 */
package com.galnodor.core

import android.util.Log
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.utils.Constants
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.ParseQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Rides of the ride notifications, with their driver, fetched from the server once per ride id and
 * kept in memory until the ride ends.
 */
class RideCache private constructor() {

    class CachedRide(val rideObject: ParseObject?, val driverObject: ParseObject?)

    class DriverInfo(val name: String?, val vehicle: String?)

    private val rides = ConcurrentHashMap<String, CachedRide>()

    /** The ride with its driver and service, loaded from the server the first time. */
    suspend fun getRide(rideId: String): CachedRide? = rides[rideId] ?: withContext(Dispatchers.IO) {
        try {
            val ride = ParseQuery.getQuery<ParseObject>(Constants.RIDE_CLASS)
                .include(Constants.KEY_DRIVER_DATA)
                .include(Constants.SERVICE)
                .get(rideId)
            CachedRide(ride, ride.getParseObject(Constants.KEY_DRIVER_DATA)).also { rides[rideId] = it }
        } catch (e: ParseException) {
            Log.e(TAG, "getRide: $rideId", e)
            null
        }
    }

    /**
     * The vehicle joins "modeloMoto" and "placa" with " - ". Both present give "X - ABC", one
     * present gives just that value, and none gives an empty text.
     */
    suspend fun getDriver(rideId: String): DriverInfo? = getRide(rideId)?.driverObject?.let { driver ->
        DriverInfo(
            driver.getString("nome"),
            listOfNotNull(driver.getString("modeloMoto"), driver.getString("placa")).joinToString(" - ")
        )
    }

    fun removeRide(rideId: String, database: AppRoomDatabase) {
        rides.remove(rideId)
    }

    companion object {
        private const val TAG = "RideCache"
        private val instance = RideCache()

        fun getInstance() = instance
    }
}
