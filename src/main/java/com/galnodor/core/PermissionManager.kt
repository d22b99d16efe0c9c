/*
 * Treats location as granted only when both the fine and the coarse permission are granted;
 * requestPermission asks for both with REQUEST_CODE, and the answer arrives in the activity's
 * onRequestPermissionsResult under that code.
 */
package com.galnodor.core

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Checks and requests the location permissions the ride screens need.
 */
class PermissionManager(private val activity: Activity) {

    /**
     * A user who allows only approximate location still counts as missing, because fine location
     * is refused.
     */
    fun isPermissionMissing(): Boolean = PERMISSIONS.any {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }

    fun hasPermission(): Boolean = !isPermissionMissing()

    fun requestPermission() = ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)

    fun requestPermissions() = requestPermission()

    companion object {
        const val REQUEST_CODE = 1001
        private val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }
}
