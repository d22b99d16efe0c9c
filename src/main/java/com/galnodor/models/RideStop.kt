package com.galnodor.models

/** A stop on the way to the destination; isReached is set once the driver passes it. */
data class RideStop(
    val latitude: Double,
    val longitude: Double,
    var isReached: Boolean = false
)
