/*
 * Main screen contract: loading and progress indicators, a badge, messages and alerts with an
 * optional description, a permission request, ride types, counts, the user name, a price, a Parse
 * ride with its currency, routes, map control, online state, and the user's location or resolved
 * address.
 */
package com.galnodor.ui.main;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.location.Address;

import com.galnodor.models.AddressResult;
import com.parse.ParseObject;

import java.util.ArrayList;

public interface MainView {
    void showMainLoading();

    void hideMainProgress();

    void showMainProgress();

    void showMainBadge(int count);

    void showMainMessage(@NonNull String title, @Nullable String description);

    void showAlert(@NonNull String title, @Nullable String description);

    void requestPermission();

    void showMainError();

    void showRideTypes(@Nullable ArrayList<RideTypes.RideType> rideTypes);

    void showCounts(int max, int cancel);

    void showUser(@NonNull String name);

    void showPrice(double total);

    void showRide(@NonNull ParseObject ride, @NonNull String currency);

    void showNoRides();

    void showMainRoute(@NonNull String originPlace, @NonNull String destinationPlace);

    void refreshMain();

    void clearMainMap();

    void setOnline(boolean isOnline);

    /**
     * status may be null; whether it shows is carried separately by canShow.
     */
    void setStatus(boolean canShow, @Nullable String status);

    void showDriverHome();

    void setVisible(boolean visible);

    void hideMap();

    /**
     * Latitude and longitude are boxed Double and may be null, while the Android Address must
     * always be given.
     */
    void showLocation(@Nullable Double latitude, @Nullable Double longitude, @Nullable String country, @NonNull Address address);

    void showAddress(@Nullable AddressResult result);


}
