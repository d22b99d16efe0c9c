/*
 * Reacts to a cancelled ride. It rebuilds the category from the cached ride when one exists and
 * picks a driver-cancelled or user-cancelled message. It shows that message with an intent that
 * opens TrafficCorrida for newRideId. Xiaomi devices and API 29 or later get only a full-screen
 * notification. Other devices get a normal notification and the activity is also started directly.
 */
package com.galnodor.core

import android.content.Context
import android.os.Build
import com.galnodor.models.category.Category
import com.galnodor.R
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.utils.AppUtils

class RideCancelledAction(
    private val rideId: String,
    private val context: Context,
    private val fromDriver: Boolean,
    private var category: Category,
    private val newRideId: String?,
) {
    suspend operator fun invoke() {

        // Atualiza a categoria com base nas informações do cache
        val cachedRide = RideCache.getInstance().getRide(rideId)
        if (cachedRide != null) {
            cachedRide.rideObject?.let { rideObject ->
                val vehicleInfo = AppUtils.getVehicleInfo(rideObject)
                category = AppUtils.buildCategory(context, vehicleInfo)
            }
        }

        // Cria as mensagens
        val title = context.getString(R.string.corrida_cancelada)
        // Only the driver message embeds the category label read from R.array.options; the user
        // message takes no format argument.
        val messageText = if (fromDriver) {
            context.getString(R.string.motorista_cancelou, category.getLabel(R.array.options))
        } else {
            context.getString(R.string.usuario_cancelou)
        }

        if (Build.MANUFACTURER.equals("xiaomi", ignoreCase = true) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val intent = TrafficCorrida.createNewRideIntent(context, newRideId)
            AppNotificationManager.showFullScreenNotificationExternal(
                context = context,
                title = title,
                message = messageText,
                category = category,
                intent = intent
            )
        } else {
            val intent = TrafficCorrida.createNewRideIntent(context, newRideId)
            AppNotificationManager.showNotificationExternal(
                context = context,
                title = title,
                message = messageText,
                category = category,
                intent = intent
            )

            // A separate intent from the notification's is built for the direct start; newRideId
            // may be null and is passed on unchanged.
            context.startActivity(TrafficCorrida.createNewRideIntent(context, newRideId))
        }
    }
}
