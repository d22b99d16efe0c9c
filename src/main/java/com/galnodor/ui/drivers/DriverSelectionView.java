package com.galnodor.ui.drivers;

import androidx.annotation.NonNull;

public interface DriverSelectionView {
    /**
     * The config type is nested in DriversPresenter and must not be null.
     */
    void setupPages(@NonNull DriversPresenter.DriverListsConfig config);

}
