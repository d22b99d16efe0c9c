/*
 * Adds a reverse-geocoding extension on Geocoder that passes at most one Address for a coordinate
 * to the callback, choosing the listener overload or the blocking call by SDK level.
 */
package com.galnodor.utils

import android.location.Address
import android.location.Geocoder
import android.os.Build
import com.galnodor.core.Analytics.ErrorLogger

fun Geocoder.reverseGeocode(
    latitude: Double,
    longitude: Double,
    address: (android.location.Address?) -> Unit
) {
    // API 33+ uses the listener overload. Failures there, like those of the blocking call on older
    // versions, are reported as null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getFromLocation(latitude, longitude, 1, object : Geocoder.GeocodeListener {
            override fun onGeocode(addresses: MutableList<Address>) {
                // An empty result list reaches the callback as null.
                address.invoke(addresses.firstOrNull())
            }

            override fun onError(errorMessage: String?) {
                ErrorLogger.logError(errorMessage)
                address.invoke(null)
            }
        })
    } else {
        try {
            @Suppress("DEPRECATION")
            address.invoke(getFromLocation(latitude, longitude, 1)?.firstOrNull())
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorLogger.logError(e.message)
            address.invoke(null)
        }
    }
}
