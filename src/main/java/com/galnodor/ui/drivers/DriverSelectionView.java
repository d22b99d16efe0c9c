package com.galnodor.ui.drivers;

import androidx.annotation.NonNull;

public interface DriverSelectionView {
    /**
     * The listener type is nested in DriversPresenter and must not be null.
     */
    void setDriverClickListener(@NonNull DriversPresenter.DriverClickListener driverClickListener);

}
