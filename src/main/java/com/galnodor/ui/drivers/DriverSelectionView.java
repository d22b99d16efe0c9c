package com.galnodor.ui.drivers;

import nullability.NonNull2;

public interface DriverSelectionView {
    /**
     * The listener type is nested in DriverListAdapter and must not be null.
     */
    void setDriverClickListener(@NonNull2 DriverListAdapter.DriverClickListener driverClickListener);

}
