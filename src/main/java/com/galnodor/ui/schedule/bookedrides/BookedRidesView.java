package com.galnodor.ui.schedule.bookedrides;

import androidx.annotation.NonNull;

import com.galnodor.models.Ride;

import java.util.List;

public interface BookedRidesView {
    /**
     * Only booked-rides method that carries a message.
     */
    void showBookedRideError(@NonNull String message);

    void hideBookedRides();

    void showNoBookedRides();

    void showBookedRides(@NonNull List<Ride> rides);

}
