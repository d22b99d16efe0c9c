/*
 * Room row holding a scheduled ride's id and its time in epoch milliseconds.
 */
package com.galnodor.data.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.galnodor.models.Ride
import java.util.Date

@Entity(tableName = "scheduled_rides")
data class ScheduledRideEntity(
    @PrimaryKey
    var id: String,
    var dateInMillis: Long
) {

    /**
     * The other Ride arguments get empty strings and 0.0, because only id and time are stored.
     */
    fun toModel(): Ride {
        return Ride(
            id,
            Date(dateInMillis),
            "",
            "",
            0.0
        )
    }

}
