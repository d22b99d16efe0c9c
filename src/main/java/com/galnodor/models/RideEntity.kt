/*
 * Room table row for a ride, built from a Ride by toRideEntity, which both companion factories
 * call.
 */
package com.galnodor.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Room row of a booked ride (table "rides"); the date is kept in milliseconds. */
@Entity(tableName = "rides")
data class RideEntity(
    @PrimaryKey
    var id: String,
    var dateInMillis: Long,
    var origin: String,
    var destination: String,
    var price: Double
) {
    companion object {
        @JvmStatic
        fun from(ride: Ride): RideEntity = toRideEntity(ride)

        @JvmStatic
        fun fromRide(ride: Ride): RideEntity = toRideEntity(ride)
    }
}

/**
 * Copies id, origin, destination and price as they are, and keeps the date as its time value.
 */
fun toRideEntity(ride: Ride): RideEntity =
    RideEntity(ride.id, ride.date.time, ride.origin, ride.destination, ride.price)
