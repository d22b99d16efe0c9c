package com.galnodor.ui.drivers;

import androidx.annotation.Nullable;

import com.galnodor.models.Driver;

import java.util.List;

public interface DriversView {
    /**
     * drivers may be null; showCount takes the count separately.
     */
    void showDrivers(@Nullable List<Driver> drivers);

    void showCount(int count);

    void hideDrivers();
}
