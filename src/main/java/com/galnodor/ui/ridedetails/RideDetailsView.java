/*
 * Ride details view: shows a Ride2 with an optional Driver, a route between two optional geo
 * points, a help action, a status by resource id, an error, or hides itself.
 */
package com.galnodor.ui.ridedetails;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galnodor.models.Driver;
import com.galnodor.models.Ride2;
import com.galnodor.ui.ridehelp.web.WebHelpLink;
import com.parse.ParseGeoPoint;

public interface RideDetailsView {
    void showRideDetails(@NonNull Ride2 ride, @Nullable Driver driver);

    void showDetailsRoute(@Nullable ParseGeoPoint originGeoPoint, @Nullable ParseGeoPoint destinationGeoPoint);

    void showHelpAction(@NonNull WebHelpLink.WebHelpAction action, @Nullable String subject);

    void showRideDetailsError();

    void showRideStatus(int statusResId);

    void hideRideDetails();

}
