/*
 * lookup resolves one point through AppUtils with the Parse application context, and search runs
 * the platform Geocoder on free text. Both map an Address to an AddressResult with toResult, so
 * names and address lines are built the same way.
 */
package com.galnodor.core

import android.content.Context
import android.location.Address
import android.location.Geocoder
import com.galnodor.models.AddressResult
import com.galnodor.utils.AppUtils
import com.google.android.gms.maps.model.LatLng
import com.parse.Parse
import java.io.IOException

/**
 * Turns coordinates into places and search text into places, through the platform Geocoder.
 * Both calls block: run them off the main thread.
 */
object GeoCoder {

    /**
     * The place at the point. When nothing is known there, the point is still returned, named
     * [token] (e.g. "Current location").
     */
    fun lookup(latitude: Double, longitude: Double, token: String): AddressResult {
        val point = LatLng(latitude, longitude)
        val address = AppUtils.getAddressFromLatLng(point, Parse.getApplicationContext())
        return address?.let { toResult(it, point) } ?: AddressResult().apply {
            name = token
            location = point
        }
    }

    /** Up to [max] places matching the text; empty when none match or the geocoder fails. */
    fun search(context: Context, query: String, max: Int = 5): List<AddressResult> = try {
        // The blocking getFromLocationName is deprecated on newer Android versions, hence the
        // suppression. A null result counts as empty, and addresses without coordinates are
        // dropped because Address.getLatitude throws when none is set.
        @Suppress("DEPRECATION")
        Geocoder(context).getFromLocationName(query, max).orEmpty()
            .filter { it.hasLatitude() && it.hasLongitude() }
            .map { toResult(it, LatLng(it.latitude, it.longitude)) }
    } catch (e: IOException) {
        Analytics.logError(e.message)
        emptyList()
    }

    private fun toResult(address: Address, point: LatLng) = AddressResult().apply {
        street = address.thoroughfare
        number = address.subThoroughfare
        // For example, street "Main St" with number "12" gives "Main St, 12", no number gives
        // "Main St", and no street falls back to featureName.
        name = street?.let { s -> number?.let { "$s, $it" } ?: s } ?: address.featureName
        // Uses the first full address line, or the short name when the geocoder gives none.
        this.address = address.getAddressLine(0) ?: name
        location = point
    }
}
