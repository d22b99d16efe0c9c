package com.galnodor.utils

import java.util.Date

/**
 * Returns true only when this date is strictly later than the current time plus millis.
 */
fun Date.isAfterNowPlus(millis: Long): Boolean {
    val now = Date()
    val later = Date(now.time + millis)
    return this.after(later)
}
