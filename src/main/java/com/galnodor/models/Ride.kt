/*
 * Keeps a booked ride on the device and fetches the signed-in client's ride history from a cloud
 * function, one page at a time.
 */
package com.galnodor.models

import android.content.Context
import com.galnodor.utils.DateFormatUtil
import com.parse.ParseCloud
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * A booked ride as kept on the device: server id, pickup date, addresses and estimated price.
 */
data class Ride(
    val id: String,
    val date: Date,
    val origin: String,
    val destination: String,
    val price: Double
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore driverName.
     */
    var driverName: String? = null

    val rideId: String
        get() = id

    /** The id of this ride's reminder notification. */
    val notificationId: Int
        get() = id.hashCode()

    /** "date: origin → destination", for dialogs that name the ride. */
    fun describe(context: Context): String =
        "${DateFormatUtil.formatDate(context, date)}: $origin → $destination"

    companion object {
        /** Rides per page of the history. */
        private const val HISTORY_PAGE = 10

        /**
         * One page of [client]'s past rides, newest first, from [skip] on. The server answers for
         * the signed-in user's own client only.
         */
        suspend fun fetchHistory(skip: Int, client: Client): List<Ride2> = withContext(Dispatchers.IO) {
            // Runs the blocking cloud call on the IO dispatcher. For example, skip 20 with pages
            // of ten asks for the third page. A null result becomes an empty list.
            ParseCloud.callFunction<List<Ride2>>(
                "getRideHistory", mapOf("clientId" to client.objectId, "skip" to skip, "limit" to HISTORY_PAGE)
            ).orEmpty()
        }
    }
}
