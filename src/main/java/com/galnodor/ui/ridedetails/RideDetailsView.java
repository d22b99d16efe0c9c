package com.galnodor.ui.ridedetails;

import nullability.NonNull2;
import nullability.Nullable2;

import com.galnodor.models.Driver;
import com.galnodor.models.Ride2;
import com.galnodor.ui.ridehelp.web.WebHelpLink;
import com.parse.ParseGeoPoint;

public interface RideDetailsView {
    /**
     * ride is required; driver may be null.
     */
    void showRideDetails(@NonNull2 Ride2 ride, @Nullable2 Driver driver);

    /**
     * Either geo point may be null.
     */
    void showDetailsRoute(@Nullable2 ParseGeoPoint originGeoPoint, @Nullable2 ParseGeoPoint destinationGeoPoint);

    void showHelpAction(@NonNull2 WebHelpLink.WebHelpAction action, @Nullable2 String subject);

    void showRideDetailsError();

    /**
     * statusResId is an int, not a string.
     */
    void showRideStatus(int statusResId);

    void hideRideDetails();

}
