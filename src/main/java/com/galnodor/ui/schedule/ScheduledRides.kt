package com.galnodor.ui.schedule

import com.galnodor.models.Ride
import com.parse.ParseCloud
import java.util.Date

/**
 * The client's scheduled rides on the server, shared by the available and booked tabs. [status]
 * picks the rides: "offered" (a driver offered to take them) or "booked" (every open booking).
 */
internal fun fetchScheduledRides(status: String): List<Ride> =
    ParseCloud.callFunction<List<Map<String, Any?>>>("getScheduledRides", mapOf("status" to status))
        .orEmpty()
        .map { row ->
            Ride(
                row["id"] as String,
                row["date"] as Date,
                row["origin"] as String? ?: "",
                row["destination"] as String? ?: "",
                (row["price"] as Number?)?.toDouble() ?: 0.0
            ).apply { driverName = row["driverName"] as String? }
        }
