package com.galnodor.ui.schedule.bookedrides;

import androidx.annotation.NonNull;

import com.galnodor.models.Ride;

import java.util.List;

public interface BookedRidesView {
    /**
     * Opens the screen of the ride just started from a booking.
     */
    void openStartedRide(@NonNull String rideId);

    void hideBookedRides();

    void showNoBookedRides();

    void showBookedRides(@NonNull List<Ride> rides);

}
