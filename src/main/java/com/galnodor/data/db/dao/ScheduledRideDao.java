/*
 * Reads and writes the scheduled_rides table, keyed by its id column.
 */
package com.galnodor.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.galnodor.data.db.models.ScheduledRideEntity;

/** Scheduled (booked) rides kept on the device, looked up by ride id. */
@Dao
public interface ScheduledRideDao {

    @Query("SELECT * FROM scheduled_rides WHERE id = :rideId LIMIT 1")
    ScheduledRideEntity findById(String rideId);

    /**
     * Runs the same query as findById; both return null when no row has that id.
     */
    @Query("SELECT * FROM scheduled_rides WHERE id = :rideId LIMIT 1")
    ScheduledRideEntity findByRideId(String rideId);

    /**
     * REPLACE overwrites any row already stored under the same primary key instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ScheduledRideEntity ride);
}
