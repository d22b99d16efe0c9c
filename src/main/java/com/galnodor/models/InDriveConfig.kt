/*
 * Holds a service's passenger price-proposal limits.
 */
package com.galnodor.models

import org.json.JSONObject

/**
 * Passenger side of a service's proposal mode: whether the passenger may edit the price, the
 * lowest price allowed as a percentage of the estimate, and the step of the +/- buttons.
 */
data class InDriveConfig(
    val isEnabled: Boolean,
    val minimumPercent: Double,
    val priceStep: Double
) {
    /**
     * Reads the passenger block. Missing keys mean editing is off, the floor is 100% and the step
     * is 1.
     */
    constructor(passenger: JSONObject) : this(
        passenger.optBoolean("active"),
        passenger.optDouble("minimumPercent", 100.0),
        passenger.optDouble("priceStep", 1.0)
    )
}
