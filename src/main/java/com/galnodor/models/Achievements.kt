/*
 * Holds one rating option and whether the passenger has ticked it.
 */
package com.galnodor.models

/**
 * A compliment or complaint the passenger can tick when rating a ride (class Achievement on the
 * server). type says which rating it goes with: "" the driver, "car" the vehicle, "moto" the
 * helmet. It is offered while that rating lies between minRating and maxRating.
 */
class Achievements(
    val id: String,
    val name: String?,
    val type: String,
    private val minRating: Double,
    private val maxRating: Double
) {
    var selected: Boolean = false

    /**
     * Both bounds are inclusive: with 3.0 to 5.0, ratings 3.0 and 5.0 match but 2.9 does not. If
     * minRating exceeds maxRating, the range is empty and no rating matches.
     */
    fun matchesRating(rating: Double): Boolean = rating in minRating..maxRating
}
