package com.galnodor.ui.schedule.availablerides;

import nullability.NonNull2;

import com.galnodor.models.Ride;

import java.util.List;

public interface AvailableRidesView {
    void showNoAvailableRides();

    /**
     * rides must not be null; a separate method covers no rides.
     */
    void showAvailableRides(@NonNull2 List<Ride> rides);

}
