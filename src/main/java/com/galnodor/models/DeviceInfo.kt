package com.galnodor.models

import java.io.Serializable

/**
 * The app installation of a driver (deviceType and appVersion of the driver's Parse
 * installation), carried to the chat screen as an intent extra.
 */
data class DeviceInfo(val platform: String?, val appVersion: String?) : Serializable
