/*
 * Adds a creation time to an AppNotification and derives a coarse "time ago" string resource and
 * value from it.
 */
package com.galnodor.models

import com.galnodor.R
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * An in-app notification (a promotion push or one stored on the server) as listed by the
 * notifications screen; it opens in the push detail screen as the AppNotification it is.
 */
class Notification2(
    title: String,
    val body: String,
    coupon: String?,
    image: String?,
    url: String?,
    private val createdAt: Date = Date()
) : AppNotification(title, body, url, coupon, image) {

    val imageUrl: String? get() = image

    private val age: Long get() = System.currentTimeMillis() - createdAt.time

    /**
     * Buckets by age: 45 minutes gives the minutes string with 45 from timeAgo, 5 hours gives the
     * hours string with 5, and 50 hours gives the days string with 2.
     */
    val timeAgoFormatRes: Int
        get() = when {
            age < TimeUnit.HOURS.toMillis(1) -> R.string.notification_minutes_ago
            age < TimeUnit.DAYS.toMillis(1) -> R.string.notification_hours_ago
            else -> R.string.notification_days_ago
        }

    /**
     * Always a Long, rounded down, so a notification created just now reads 0 minutes.
     */
    val timeAgo: Any
        get() = when {
            age < TimeUnit.HOURS.toMillis(1) -> TimeUnit.MILLISECONDS.toMinutes(age)
            age < TimeUnit.DAYS.toMillis(1) -> TimeUnit.MILLISECONDS.toHours(age)
            else -> TimeUnit.MILLISECONDS.toDays(age)
        }
}
