/*
 * Keeps the services table as a full snapshot: clear empties it and insertAll writes a new list.
 */
package com.galnodor.data.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.galnodor.data.db.models.ServiceEntity;

import java.util.List;

/** The ride services last offered to the passenger. */
@Dao
public interface ServiceDao {

    @Query("DELETE FROM services")
    void clear();

    /**
     * Room writes the whole list in one transaction. An empty list inserts nothing, and if the
     * list repeats an id, the later entry wins.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ServiceEntity> services);

    /**
     * There is no ORDER BY, so rows come back in whatever order SQLite returns.
     */
    @Query("SELECT * FROM services")
    List<ServiceEntity> getAll();

    @Query("SELECT * FROM services WHERE id = :id LIMIT 1")
    ServiceEntity findById(String id);
}
