/*
 * Writes RideEntity rows; both calls find the row by its primary key.
 */
package com.galnodor.data.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.galnodor.models.RideEntity;

/** Booked rides kept on the device. */
@Dao
public interface RideDao {

    /**
     * REPLACE deletes any row with the same primary key and inserts this one, so saving a ride
     * again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RideEntity ride);

    @Delete
    void delete(RideEntity ride);
}
