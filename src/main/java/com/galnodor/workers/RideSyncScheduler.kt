/*
 * scheduleRide queues a RideSyncWorker under the ride id, with the id and the ride time as input
 * data; cancel removes it by the same id. The worker asks the cloud function getScheduledRide
 * about the booking, posts one of two notifications, and retries when the call fails.
 */
package com.galnodor.workers

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.galnodor.core.AppNotificationManager
import com.galnodor.models.Ride
import com.parse.ParseCloud
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Reminders of a booked ride. Shortly before the ride's time a worker asks the server how the
 * booking stands: with a confirmed driver the client gets the ride-starting reminder, without one
 * the alert that opens the schedule screen. One unique work per ride, named by its id.
 */
object RideSyncScheduler {

    /** How the schedule screen is told that the ride has no driver yet. */
    enum class RideWithoutDriverState { RIDE_WITHOUT_DRIVER_STATE }

    /**
     * 30 minutes, which is 1,800,000 ms.
     */
    private const val REMINDER_BEFORE_MS = 30 * 60 * 1000L
    private const val KEY_RIDE_ID = "rideId"
    private const val KEY_DATE = "date"

    fun scheduleRide(context: Context, ride: Ride) {
        // For a ride at 15:00 scheduled at 14:00 the delay is 30 minutes. Scheduled at 14:45 the
        // result would be negative, so it becomes 0 and the work runs at once.
        val delay = (ride.date.time - REMINDER_BEFORE_MS - System.currentTimeMillis()).coerceAtLeast(0)
        val request = OneTimeWorkRequest.Builder(RideSyncWorker::class.java)
            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
            .setInputData(Data.Builder().putString(KEY_RIDE_ID, ride.id).putLong(KEY_DATE, ride.date.time).build())
            .build()
        // REPLACE keeps one work per ride, so rescheduling after the time changes replaces the old
        // reminder.
        WorkManager.getInstance(context).enqueueUniqueWork(ride.id, ExistingWorkPolicy.REPLACE, request)
    }

    fun cancel(context: Context, ride: Ride) = cancel(context, ride.id)

    fun cancel(context: Context, rideId: String) {
        WorkManager.getInstance(context).cancelUniqueWork(rideId)
    }

    class RideSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
        override fun doWork(): Result {
            val rideId = inputData.getString(KEY_RIDE_ID) ?: return Result.failure()
            // A missing date defaults to 0, the epoch; the date is used only for display.
            val date = Date(inputData.getLong(KEY_DATE, 0))
            // Formatted in the device's locale and default time zone at the time the work runs.
            val time = DateFormat.getTimeInstance(DateFormat.SHORT).format(date)
            val day = DateFormat.getDateInstance(DateFormat.SHORT).format(date)
            // Any exception from the cloud call returns retry, so WorkManager runs the work again
            // with its backoff.
            val booking = try {
                ParseCloud.callFunction<Map<String, Any?>>("getScheduledRide", mapOf(KEY_RIDE_ID to rideId))
            } catch (e: Exception) {
                return Result.retry()
            }
            // A booking that was cancelled or already started needs no reminder.
            if (booking["open"] != true) return Result.success()
            // Only a Boolean true counts; a missing or non-Boolean value leads to the no-driver
            // alert.
            if (booking["hasDriver"] == true) {
                AppNotificationManager.showRideStartingReminder(applicationContext, time, day)
            } else {
                AppNotificationManager.showRideScheduleAlert(applicationContext, time, day, true)
            }
            return Result.success()
        }
    }
}
