package com.galnodor.ui.ride.rideinprogress;

import nullability.NonNull2;
import nullability.Nullable2;

import com.google.android.gms.maps.model.LatLng;
import com.galnodor.models.RideStop;

import java.util.ArrayList;
import java.util.List;

public interface RideInProgressView {
    void showRideInfo(@NonNull2 String driverId, @NonNull2 String vehicleLabel);

    void showStatus(@NonNull2 String status);

    /**
     * All map arguments except animate may be null; colors are boxed Integer so they can be
     * absent.
     */
    void showRideMap(boolean animate, @Nullable2 ArrayList<LatLng> points, @Nullable2 String originName, @Nullable2 String destinationName,
                     @Nullable2 Integer originColor, @Nullable2 Integer destinationColor);

    void showRideStops(@NonNull2 List<RideStop> stops);

    void showPickup();

    void showDropoff();

    void showArrival();

    void hideRideControls();

    void setElapsedTime(long elapsed);

    void showRideStarted();

    void showRideEnded();

    /**
     * Plain doubles, so a position cannot be absent here.
     */
    void updateLocation(double lat, double lng, double heading);

}
