/*
 * Room entity storing one saved trip in table favoriteAddress: origin and destination coordinates,
 * optional address text for each end, and an integer recurrence.
 */
package com.galnodor.data.db.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose

@Entity(tableName = "favoriteAddress")
class FavoriteAddress {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    @ColumnInfo(name = "originLat")
    @Expose
    var originLat: Double = 0.0

    @ColumnInfo(name = "originLng")
    @Expose
    var originLng: Double = 0.0

    @ColumnInfo(name = "originAddress")
    @Expose
    var originAddress: String? = null

    @ColumnInfo(name = "destinationLat")
    @Expose
    var destinationLat: Double = 0.0

    @ColumnInfo(name = "destinationLng")
    @Expose
    var destinationLng: Double = 0.0

    @ColumnInfo(name = "destinationAddress")
    @Expose
    var destinationAddress: String? = null

    @ColumnInfo(name = "recurrence")
    @Expose
    var recurrence: Int = 0
}
