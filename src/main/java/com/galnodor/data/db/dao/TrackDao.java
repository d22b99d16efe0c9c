/*
 * Appends driver positions to the track table.
 */
package com.galnodor.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;

import com.galnodor.data.db.models.Track;

/** Driver positions recorded during rides. */
@Dao
public interface TrackDao {

    @Insert
    void insert(Track track);
}
