/*
 * Available rides view: shows a non-null list of Ride or an empty state.
 */
package com.galnodor.ui.schedule.availablerides;

import androidx.annotation.NonNull;

import com.galnodor.models.Ride;

import java.util.List;

public interface AvailableRidesView {
    void showNoAvailableRides();

    void showAvailableRides(@NonNull List<Ride> rides);

}
