package com.galnodor.ui.schedule.bookedrides;

import nullability.NonNull2;

import com.galnodor.models.Ride;

import java.util.List;

public interface BookedRidesView {
    /**
     * Only booked-rides method that carries a message.
     */
    void showBookedRideError(@NonNull2 String message);

    void hideBookedRides();

    void showNoBookedRides();

    void showBookedRides(@NonNull2 List<Ride> rides);

}
