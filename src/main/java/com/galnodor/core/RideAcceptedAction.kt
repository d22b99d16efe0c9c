/*
 * Reacts to a ride being accepted. It first refreshes the category and the ride-owner flag from
 * RideCache, and restores the driver in AppNotificationManager when none is set. It then builds
 * the message, stores the active ride and broadcasts ACTION_RIDE_IN_PROGRESS_NAME. What follows
 * depends on app state: in the foreground only a "racingAccepted" broadcast is sent, while in the
 * background either a full-screen notification or a normal notification plus a started
 * ConfirmActivity is shown. The category passed in is used only when the cache holds no ride
 * object.
 */
package com.galnodor.core

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galnodor.models.category.Category
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.services.ForegroundService
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.ui.riderequest.ConfirmActivity
import com.galnodor.utils.AppUtils

/**
 * Ação executada quando um corrida é aceita por um motorista.
 */
class RideAcceptedAction(
    private val rideId: String,
    private val context: Context,
    private var category: Category,
    private val application: MobAppsApplication,
    private val ownerApplication: MobAppsApplication
) {
    suspend operator fun invoke() {

        // Atualiza categoria
        val cachedRide = RideCache.getInstance().getRide(rideId)
        if (cachedRide != null) {
            cachedRide.rideObject?.let { rideObject ->
                val vehicleInfo = AppUtils.getVehicleInfo(rideObject)
                category = AppUtils.buildCategory(context, vehicleInfo)
            }
            val driver = cachedRide.driverObject
            // The owner flag is true only when the cached driver exists and its objectId equals
            // this fixed value; a null driver yields false, and that false is still written.
            val isOwner = driver?.objectId == "f42a780b3c"
            ownerApplication.dataStore.setRideOwner(isOwner)
        }

        // Se o driver está nulo, tenta obter a partir do cache
        if (AppNotificationManager.getDriver() == null) {
            AppNotificationManager.setDriver(RideCache.getInstance().getDriver(rideId))
        }

        // The driver is read again after the cache fallback, so a driver found in the cache
        // still produces the detailed message with name and vehicle.
        val notificationMessage = if (AppNotificationManager.getDriver() != null) {
            context.getString(
                R.string.motorista_preparado_registrar,
                category.getLabel(R.array.options),
                AppNotificationManager.getDriver()?.name,
                AppNotificationManager.getDriver()?.vehicle
            )
        } else {
            context.getString(
                R.string.motorista_preparado,
                category.getLabel(R.array.options)
            )
        }

        // Armazena a corrida ativa no DataStore
        application.dataStore.setActiveRide(rideId)

        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ForegroundService.ACTION_RIDE_IN_PROGRESS_NAME))

        if (MobAppsApplication.isForeground) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("racingAccepted"))
        } else {
            // Xiaomi devices and Android 10 (API 29) or later get a full-screen notification and
            // no direct activity start. Other devices get a normal notification and
            // ConfirmActivity is started at once.
            if (Build.MANUFACTURER.equals("xiaomi", ignoreCase = true) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val title = context.getString(R.string.notification_title)

                val intent = ConfirmActivity.createIntent(context, "racingAccepted")

                AppNotificationManager.showFullScreenNotificationExternal(
                    context = context,
                    title = title,
                    message = notificationMessage,
                    category = category,
                    intent = intent
                )
                // Envia broadcast para que a UI também seja atualizada se houver listeners
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("racingAccepted"))
            } else {
                val title = context.getString(R.string.notification_title)
                val intent = TrafficCorrida.createIntent(context)
                // This notification opens TrafficCorrida with finishRace false, while
                // RideFinishedAction sends true for the same extra.
                intent.putExtra("finishRace", false)

                AppNotificationManager.showNotificationExternal(context, title, notificationMessage, category, intent)

                val confirmIntent = ConfirmActivity.createIntent(context, "racingAccepted")
                // The application is not an Activity, so Android only starts this intent if it
                // carries FLAG_ACTIVITY_NEW_TASK, which ConfirmActivity.createIntent has to
                // supply.
                application.startActivity(confirmIntent)
            }
        }

    }
}
