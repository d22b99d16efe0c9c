/*
 * Reacts to a finished ride. It refreshes the category and ride-owner flag from RideCache, then
 * shows an arrival message whose intent opens TrafficCorrida with finishRace true and the ride id.
 * Xiaomi devices and API 29 or later get a full-screen notification. Other devices get a normal
 * notification, and the same intent starts TrafficCorrida at once.
 */
package com.galnodor.core

import android.content.Context
import android.content.Intent
import android.os.Build
import com.galnodor.models.category.Category
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.utils.AppUtils

class RideFinishedAction(
    private val rideId: String,
    private val context: Context,
    private var category: Category,
    private val application: MobAppsApplication
) {
    suspend operator fun invoke() {

        // Atualiza a categoria e o dono da corrida
        val cachedRide = RideCache.getInstance().getRide(rideId)
        if (cachedRide != null) {
            cachedRide.rideObject?.let { rideObject ->
                val vehicleInfo = AppUtils.getVehicleInfo(rideObject)
                category = AppUtils.buildCategory(context, vehicleInfo)
            }

            val driver = cachedRide.driverObject
            val isOwner = driver?.objectId == "f42a780b3c"
            application.dataStore.setRideOwner(isOwner)
        }

        // Cria as mensagens
        val title = context.getString(R.string.notification_title_confirmed)
        val message = context.getString(R.string.chegou_destino)

        val intent = Intent(context, TrafficCorrida::class.java).apply {
            // NEW_TASK allows starting from a non-activity context; SINGLE_TOP reuses a
            // TrafficCorrida already on top, which then receives these extras through onNewIntent
            // instead of a second instance.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("finishRace", true)
            putExtra("idCorrida", rideId)
        }

        if (Build.MANUFACTURER.equals("xiaomi", ignoreCase = true) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // notificationId is passed explicitly here, while the other full-screen calls omit it
            // and rely on the parameter's default.
            AppNotificationManager.showFullScreenNotificationExternal(
                context = context,
                title = title,
                message = message,
                category = category,
                intent = intent,
                notificationId = 244
            )
        } else {
            AppNotificationManager.showNotificationExternal(
                context = context,
                title = title,
                message = message,
                category = category,
                intent = intent
            )

            context.startActivity(intent)
        }
    }
}
