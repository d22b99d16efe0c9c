package com.galnodor.data.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A position of the driver received during a ride, kept locally with the ride id.
 */
@Entity(tableName = "track")
class Track(
    var lat: Double,
    var lng: Double,
    var dateTime: Long,
    var tag: String,
    var rideId: String
) {
    /**
     * autoGenerate treats 0 as unset, so SQLite assigns a fresh id to every Track inserted with id
     * 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
