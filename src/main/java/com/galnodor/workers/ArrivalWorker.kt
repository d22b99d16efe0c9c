/*
 * A WorkManager job queued by enqueue two minutes after the driver arrives. When it runs, it reads
 * the ride status the app has stored and posts a reminder only while the passenger is still being
 * waited for. Every path returns success, so the job is never retried.
 */
package com.galnodor.workers

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.core.AppNotificationManager
import com.galnodor.data.RideStatus
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.utils.AppUtils
import java.util.concurrent.TimeUnit

/**
 * Arrival reminder: a while after the driver reached the pickup, reminds the passenger that the
 * driver is waiting, unless the ride has moved on (boarded, cancelled, finished) by then.
 */
class ArrivalWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val application = applicationContext as MobAppsApplication
        val status = application.dataStore.getRideStatus()
        // Any other status, such as boarded, cancelled or finished, ends the work quietly.
        if (status != RideStatus.DRIVER_ARRIVED && status != RideStatus.WAITING) return Result.success()
        AppNotificationManager.showNotificationExternal(
            applicationContext,
            applicationContext.getString(R.string.arrival_reminder_title),
            applicationContext.getString(R.string.arrival_reminder_message),
            AppUtils.findCategory(applicationContext, application.dataStore.getCategoryId()),
            TrafficCorrida.createIntent(applicationContext)
        )
        return Result.success()
    }

    companion object {
        private const val WORK_NAME = "arrivalReminder"
        private const val REMINDER_DELAY_MINUTES = 2L

        /** One reminder per arrival: a later arrival replaces a pending one. */
        fun enqueue(workManager: WorkManager) {
            val request = OneTimeWorkRequest.Builder(ArrivalWorker::class.java)
                .setInitialDelay(REMINDER_DELAY_MINUTES, TimeUnit.MINUTES)
                .build()
            // REPLACE cancels a pending reminder with the same name, so a second arrival restarts
            // the two-minute wait.
            workManager.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request)
        }
    }
}
