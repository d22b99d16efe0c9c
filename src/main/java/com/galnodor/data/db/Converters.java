/*
 * Turns object columns into JSON strings and back with one shared Gson instance, which can be used
 * from several threads. Each pair mirrors the other, so the round trip keeps nulls: a null object
 * is stored as a null column, and a null column reads back as null.
 */
package com.galnodor.data.db;

import androidx.room.TypeConverter;

import com.galnodor.models.InDriveConfig;
import com.galnodor.models.ServiceFlags;
import com.google.gson.Gson;

/** Stores the object columns of the services table as JSON text. */
public class Converters {

    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String fromFlags(ServiceFlags flags) {
        return flags == null ? null : GSON.toJson(flags);
    }

    @TypeConverter
    public static ServiceFlags toFlags(String json) {
        // Gson throws JsonSyntaxException if the stored text is not valid JSON for ServiceFlags.
        return json == null ? null : GSON.fromJson(json, ServiceFlags.class);
    }

    @TypeConverter
    public static String fromInDriveConfig(InDriveConfig config) {
        return config == null ? null : GSON.toJson(config);
    }

    @TypeConverter
    public static InDriveConfig toInDriveConfig(String json) {
        return json == null ? null : GSON.fromJson(json, InDriveConfig.class);
    }
}
