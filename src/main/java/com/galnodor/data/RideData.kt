package com.galnodor.data

/**
 * Code and id of a ride as a notification last described it.
 */
data class RideData(val rideCode: Int, val rideId: String)
