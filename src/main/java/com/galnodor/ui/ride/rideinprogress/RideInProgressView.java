/*
 * Contract for the ride-in-progress screen: ride info, sending a status, the route map, stops,
 * cancel and price notices, arrival, a boarding countdown and time limit, marker animation
 * control, the foreground service, and live location updates.
 */
package com.galnodor.ui.ride.rideinprogress;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.galnodor.models.RideStop;

import java.util.ArrayList;
import java.util.List;

public interface RideInProgressView {
    void showRideInfo(@NonNull String driverId, @NonNull String carColor);

    void sendRideStatus(@NonNull String rideId, @NonNull String status);

    /**
     * All map arguments except isPolyline may be null; distance and seconds are boxed Integer so
     * they can be absent.
     */
    void showRideMap(boolean isPolyline, @Nullable ArrayList<LatLng> polyLineList, @Nullable String timeText, @Nullable String distanceText,
                     @Nullable Integer distance, @Nullable Integer seconds);

    void showRideStops(@NonNull List<RideStop> stops);

    void showCancelFailed();

    void showPriceReduced();

    void showArrival();

    void stopOldMarkerAnimation();

    void showBoardingCount(long time);

    void stopForegroundService();

    void showRideCanceled(@NonNull String rideId);

    void startOldMarkerAnimation();

    void showBoardingTimeLimit();

    /**
     * Coordinates and heading are primitive doubles, so each update carries all three values.
     */
    void updateLocation(double lat, double lng, double heading);

}
