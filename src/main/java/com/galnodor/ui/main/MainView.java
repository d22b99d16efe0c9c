package com.galnodor.ui.main;

import nullability.NonNull2;
import nullability.Nullable2;

import android.location.Address;

import com.galnodor.models.AddressResult;
import com.parse.ParseObject;

import java.util.ArrayList;

public interface MainView {
    void showMainLoading();

    void hideMainProgress();

    void showMainProgress();

    void showMainBadge(int count);

    /**
     * Only title is required; description may be null, as in showAlert.
     */
    void showMainMessage(@NonNull2 String title, @Nullable2 String description);

    void showAlert(@NonNull2 String title, @Nullable2 String description);

    void requestPermission();

    void showMainError();

    /**
     * rideTypes may be null.
     */
    void showRideTypes(@Nullable2 ArrayList<RideTypes.RideType> rideTypes);

    void showCounts(int max, int cancel);

    void showUser(@NonNull2 String name);

    void showPrice(double total);

    void showRide(@NonNull2 ParseObject ride, @NonNull2 String currency);

    void showNoRides();

    void showMainRoute(@NonNull2 String originPlace, @NonNull2 String destinationPlace);

    void refreshMain();

    void clearMainMap();

    void setOnline(boolean isOnline);

    /**
     * status text may be null independently of canShow.
     */
    void setStatus(boolean canShow, @Nullable2 String status);

    void showDriverHome();

    void setVisible(boolean b);

    void hideMap();

    /**
     * Coordinates and country may be null, but address is required.
     */
    void showLocation(@Nullable2 Double latitude, @Nullable2 Double longitude, @Nullable2 String country, @NonNull2 Address address);

    /**
     * result may be null.
     */
    void showAddress(@Nullable2 AddressResult result);


}
