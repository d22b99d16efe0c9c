package com.galnodor.ui.drivers;

import nullability.Nullable2;

import com.galnodor.models.Driver;

import java.util.List;

public interface DriversView {
    /**
     * drivers may be null; showCount takes the count separately.
     */
    void showDrivers(@Nullable2 List<Driver> drivers);

    void showCount(int count);

    void hideDrivers();
}
