package com.galnodor.core

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galnodor.models.category.Category
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.models.Ride
import com.galnodor.models.RideEntity
import com.galnodor.services.ForegroundService
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.utils.AppUtils
import com.galnodor.workers.RideSyncScheduler

/**
 * Ação executada quando uma corrida inicia.
 * Contém a lógica de notificação e inicialização das activities correspondentes.
 */
class RideStartedAction(
    private val rideId: String,
    private var category: Category,
    private val context: Context,
    private val application: MobAppsApplication,
    private val ride: Ride,
    private val ownerApplication: MobAppsApplication
) {
    /**
     * Order matters: cache, driver and active ride are stored before the broadcasts, so
     * receivers can read the current ride.
     */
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
            // True only for the fixed driver id; a null driver stores false.
            ownerApplication.dataStore.setRideOwner(isOwner)
        }

        // Se o driver está nulo, tenta obter a partir do cache
        if (AppNotificationManager.getDriver() == null) {
            // The driver is restored for later use, but this action's message does not read it.
            AppNotificationManager.setDriver(RideCache.getInstance().getDriver(rideId))
        }

        // The message is only the category label from options_system, with no driver data.
        val notificationMessage = category.getLabel(R.array.options_system)
        val title = context.getString(R.string.informacao_motorista)

        // Armazena a corrida ativa
        application.dataStore.setActiveRide(rideId)

        // These steps share one try. A failure in scheduling skips the notifier and the database
        // insert, but the broadcasts and screen launch below still run.
        try {
            RideSyncScheduler.scheduleRide(context, ride)
            RideNotifier(context).show(ride.id)
            val db = AppRoomDatabase.getInstance(context)
            db.rideDao().insert(RideEntity.from(ride))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ForegroundService.ACTION_RIDE_IN_PROGRESS_NAME))

        // In the foreground the ride screen opens directly, and no notification is shown.
        if (MobAppsApplication.isForeground) {
            val intent = TrafficCorrida.createRaceIntent(context, rideId)
            context.startActivity(intent)
        } else {
            // Xiaomi or Android 10+ gets a full-screen notification instead of a background
            // activity start.
            if (Build.MANUFACTURER.equals("xiaomi", ignoreCase = true) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val intent = TrafficCorrida.createRaceIntent(context, rideId)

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
                // On other devices the plain notification is shown and the ride screen is also
                // started directly.
                val intent = TrafficCorrida.createRaceIntent(context, rideId)
                AppNotificationManager.showNotificationExternal(
                    context = context,
                    title = title,
                    message = notificationMessage,
                    category = category,
                    intent = intent
                )

                // abre a tela da corrida em andamento
                application.startActivity(intent)
            }
        }
    }
}
