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
    // API 33+ uses the callback overload. Older versions use the blocking call, whose failures are
    // reported as null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getFromLocation(latitude, longitude, 1) {
            address.invoke(it.firstOrNull())
        }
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
