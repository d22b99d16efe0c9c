/*
 * Opens one Room database for the whole process and hands out its DAOs. getDatabase builds the
 * instance lazily with double-checked locking on the class. getInstance(Context), both
 * DatabaseHolder methods and the dao and bookedRaceDao aliases all lead to that same instance or
 * DAO. The no-argument getInstance only reads the field, so it returns null until some call with a
 * Context has built the database. Converters lets the entities store object columns as text.
 */
package com.galnodor.data.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.galnodor.data.db.dao.FavoriteAddressDao;
import com.galnodor.data.db.dao.RideDao;
import com.galnodor.data.db.dao.ScheduledRideDao;
import com.galnodor.data.db.dao.ServiceDao;
import com.galnodor.data.db.dao.TrackDao;
import com.galnodor.data.db.models.FavoriteAddress;
import com.galnodor.data.db.models.ScheduledRideEntity;
import com.galnodor.data.db.models.ServiceEntity;
import com.galnodor.data.db.models.Track;
import com.galnodor.models.RideEntity;

/**
 * The app's local database, one instance per process. Screens call it from the main thread, so
 * main-thread queries are allowed.
 */
@Database(
        entities = {FavoriteAddress.class, ScheduledRideEntity.class, ServiceEntity.class, Track.class, RideEntity.class},
        version = 1,
        exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppRoomDatabase extends RoomDatabase {

    /** The same accessor under the names the callers use. */
    public static final DatabaseHolder HOLDER = new DatabaseHolder();
    // holder and Companion refer to the very object in HOLDER, so the three names are
    // interchangeable.
    public static final DatabaseHolder holder = HOLDER;
    public static final DatabaseHolder Companion = HOLDER;

    // volatile makes the fully built database visible to other threads once assigned. The unlocked
    // first null check in getDatabase relies on this.
    private static volatile AppRoomDatabase instance;

    public abstract RideDao rideDao();

    public abstract ScheduledRideDao scheduledRideDao();

    public abstract ServiceDao serviceDao();

    public abstract TrackDao trackDao();

    public abstract FavoriteAddressDao favoriteAddressDao();

    public RideDao dao() {
        return rideDao();
    }

    public ScheduledRideDao bookedRaceDao() {
        return scheduledRideDao();
    }

    public static AppRoomDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (AppRoomDatabase.class) {
                // Second check inside the lock: two threads can both pass the outer check, and
                // only the first to enter builds. Without it a second database object would be
                // created.
                if (instance == null) {
                    // The application context keeps the database from holding an Activity alive.
                    // At version 1 with no migrations, any change to the entities must raise the
                    // version and add a migration, or Room fails when it opens the file.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppRoomDatabase.class, "galnodor.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public static AppRoomDatabase getInstance(Context context) {
        return getDatabase(context);
    }

    /** The instance the application opened at start. */
    public static AppRoomDatabase getInstance() {
        return instance;
    }

    public static class DatabaseHolder {

        public AppRoomDatabase getDatabase(Context context) {
            return AppRoomDatabase.getDatabase(context);
        }

        public AppRoomDatabase getInstance(Context context) {
            return AppRoomDatabase.getDatabase(context);
        }
    }
}
