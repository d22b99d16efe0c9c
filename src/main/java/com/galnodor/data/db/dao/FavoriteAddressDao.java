/*
 * Reads and writes the favoriteAddress table, one row per origin and destination pair.
 */
package com.galnodor.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.galnodor.data.db.models.FavoriteAddress;

import java.util.List;

/** Routes the passenger requested, most repeated first. */
@Dao
public interface FavoriteAddressDao {

    /**
     * Rows with equal recurrence come back in an order SQLite does not fix.
     */
    @Query("SELECT * FROM favoriteAddress ORDER BY recurrence DESC")
    List<FavoriteAddress> getAll();

    /**
     * Uses an exact, case-sensitive comparison, since SQLite's default collation is binary.
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM favoriteAddress WHERE originAddress = :origin AND destinationAddress = :destination LIMIT 1")
    FavoriteAddress find(String origin, String destination);

    /**
     * With no conflict strategy, Room aborts and throws if the primary key already exists.
     */
    @Insert
    void insert(FavoriteAddress address);

    /**
     * Matches the row by primary key; if none matches, nothing changes.
     */
    @Update
    void update(FavoriteAddress address);
}
