/*
 * Builds and posts one booked-ride notification per ride on the scheduled-ride channel, which
 * opens the app's launcher screen when tapped. The notification id is rideId.hashCode(), so
 * showing the same ride again replaces its notification, and cancelNotification needs that same
 * hash.
 */
package com.galnodor.core

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.galnodor.R
import com.galnodor.models.Ride

/**
 * The notification telling that a ride was booked; each booked ride has its own, with the ride's
 * notification id (the id's hash), so it can be cancelled with the ride.
 */
class RideNotifier(private val context: Context) {

    fun show(rideId: String, origin: String? = null, destination: String? = null) {
        // The route text needs both ends; with either one missing, the generic message is shown.
        val message = if (origin != null && destination != null) {
            context.getString(R.string.ride_booked_route, origin, destination)
        } else {
            context.getString(R.string.ride_booked_message)
        }
        val builder = NotificationCompat.Builder(context, AppNotificationManager.scheduledRideChannelId)
            .setContentTitle(context.getString(R.string.scheduled_ride_title))
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setSmallIcon(R.drawable.ic_launcher_small)
            .setAutoCancel(true)
        // Without a launchable activity, the notification is posted with no tap action.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            // FLAG_IMMUTABLE is required for PendingIntents on recent Android targets.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE))
        }
        NotificationManagerCompat.from(context).notify(rideId.hashCode(), builder.build())
    }

    fun notifyRide(ride: Ride) = show(ride.id, ride.origin, ride.destination)

    fun cancelNotification(notificationId: Int) = NotificationManagerCompat.from(context).cancel(notificationId)
}
