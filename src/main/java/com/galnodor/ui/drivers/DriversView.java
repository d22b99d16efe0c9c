/*
 * Driver list view that shows drivers, hides them, or shows a message given as an int.
 */
package com.galnodor.ui.drivers;

import androidx.annotation.Nullable;

import com.galnodor.models.Driver;

import java.util.List;

public interface DriversView {
    /**
     * drivers may be null.
     */
    void showDrivers(@Nullable List<Driver> drivers);

    void showMessage(int message);

    void hideDrivers();
}
