/*
 * Receives push messages and routes them by their action value to AppNotificationManager for ride
 * status changes, payment, booked-race reminders and app updates, and hands each new push token to
 * AppState. onMessageReceived checks three places in order: a JSON string under "data", a flat
 * "action" in the message's own data map, and a "body" entry that becomes a promotional
 * notification. Branches that return stop the later checks, while the others let one message fall
 * through to them. Booked-race handlers read the race from the local Room database, so a race not
 * stored on the device produces nothing.
 */
package com.galnodor.services

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galnodor.MobAppsApplication
import com.galnodor.core.AppNotificationManager
import com.galnodor.core.AppState
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.models.Notification2
import com.galnodor.models.Ride
import com.galnodor.ui.notification.NotificationActivity
import com.galnodor.utils.DateFormatUtil
import org.json.JSONException
import org.json.JSONObject

class NotificationService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "onMessageReceived: ${remoteMessage.data}")

        if (remoteMessage.data.isNotEmpty()) {
            val data = remoteMessage.data

            if (data.containsKey(DATA_KEY)) {
                try {
                    val message = JSONObject(data[DATA_KEY]!!)
                    // Branches are tried top to bottom and the first match wins; a missing or
                    // unknown action leaves the JSON unused and handling moves on to the flat-map
                    // checks below.
                    when {
                        // The three ride-status actions share defineStatusRace, which tells
                        // rideNotStarted apart because that payload carries rideId and reason
                        // instead of idCorrida and status.
                        message.has(ACTION_KEY) && (
                            message[ACTION_KEY].toString().equals(UPDATE_STATUS_RACE_ACTION, ignoreCase = true) ||
                            message[ACTION_KEY].toString().equals(CANCEL_RACE_ACTION, ignoreCase = true) ||
                            message[ACTION_KEY].toString().equals(RIDE_NOT_STARTED_ACTION, ignoreCase = true)
                        ) -> defineStatusRace(message)
                        message.has(ACTION_KEY) && message[ACTION_KEY].toString().equals(PAYMENT_PIX_ACTION, ignoreCase = true) -> {
                            Log.d(TAG, "onMessageReceived: paymentPix ")
                            val rideId = message.getString(ID_CORRIDA_KEY)
                            val total = message.getDouble(TOTAL_KEY)
                            AppNotificationManager.showRideStartedNotification(this, rideId, total)
                            // Returning here skips the flat action and body checks, unlike the
                            // other JSON branches, which fall through to them.
                            return
                        }
                        // Without a bookedRaceId, the relate and remove actions match no branch,
                        // so nothing is shown for them.
                        message.has(ACTION_KEY) &&
                            message[ACTION_KEY].toString().equals(RELATE_DRIVER_ACTION, ignoreCase = true) &&
                            message.has(BOOKED_RACE_ID_KEY) -> alertBookedRaceAccept(message.getString(BOOKED_RACE_ID_KEY))
                        message.has(ACTION_KEY) &&
                            message[ACTION_KEY].toString().equals(REMOVE_DRIVER_ACTION, ignoreCase = true) &&
                            message.has(BOOKED_RACE_ID_KEY) -> alertBookedRaceCancel(message.getString(BOOKED_RACE_ID_KEY))
                        message.has(ACTION_KEY) && message[ACTION_KEY].toString().equals(BOOKED_RIDE_STARTED_ACTION, ignoreCase = true) -> scheduleRideStarted(message)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // This action is read straight from the FCM data map, separately from any action
            // inside the JSON under "data".
            if (data.containsKey(ACTION_KEY)) {
                when {
                    data[ACTION_KEY].equals(FORCE_UPDATE_ACTION, ignoreCase = true) -> {
                        AppNotificationManager.updateRideFromNotification(
                            this,
                            data[INTENSITY_KEY],
                            data[VERSION_CODE_KEY]
                        )
                        return
                    }
                    data[ACTION_KEY].equals(DASH_RIDE_CANCELED_ACTION, ignoreCase = true) -> {
                        try {
                            // Flat dashboard payload is rebuilt as a status update message
                            val message = JSONObject().apply {
                                put(ACTION_KEY, DASH_RIDE_CANCELED_ACTION)
                                // If rideId or statusId is absent, put with a null value stores no
                                // key, so getString in defineStatusRace throws and the catch below
                                // swallows it.
                                put(ID_CORRIDA_KEY, data[RIDE_ID_FALLBACK_KEY])
                                put(STATUS_KEY, data[STATUS_ID_KEY])
                            }
                            defineStatusRace(message)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return
                    }
                }
            }

            // Reached only when no branch above returned, so one message can both update a ride
            // status and show a body notification.
            if (data[BODY_TEXT_KEY] != null) {
                // The current ride id from the application's dataStore is passed with the message;
                // NotificationCallback lets AppNotificationManager trigger showBodyNotification
                // for this same message.
                applicationContext?.let { context ->
                    AppNotificationManager.handleRemoteMessage(
                        (context as MobAppsApplication).dataStore.getCurrentRideId(),
                        remoteMessage,
                        NotificationCallback(remoteMessage, this)
                    )
                }
            }
        }
    }

    /**
     * Reads different keys per action: rideNotStarted needs rideId and reason, and every other
     * action needs idCorrida and status, with newRideId optional; a missing required key throws
     * JSONException to the caller.
     */
    @Throws(JSONException::class)
    private fun defineStatusRace(message: JSONObject) {
        Log.d(TAG, "defineStatusRace:")

        if (message[ACTION_KEY].toString().equals(RIDE_NOT_STARTED_ACTION, ignoreCase = true)) {
            val rideId = message.getString(RIDE_ID_FALLBACK_KEY)
            val reason = message.getString(REASON_KEY)
            AppNotificationManager.handleRideNotStarted(this, rideId, reason)
            return
        }

        val rideId = message.getString(ID_CORRIDA_KEY)
        val status = message.getString(STATUS_KEY)
        val newRideId = if (message.has(NEW_RIDE_ID_KEY)) message.getString(NEW_RIDE_ID_KEY) else null

        AppNotificationManager.updateRideStatus(this, status, rideId, newRideId)
    }

    /**
     * A missing title or body becomes an empty string, while image and link stay nullable in the
     * Notification2 given to the intent and the broadcast and become empty strings only for
     * showPromoNotification.
     */
    private fun showBodyNotification(data: Map<String, String>) {
        Log.d(TAG, "handleNotificationWithBody:")
        val title = data[TITLE_KEY] ?: ""
        val body = data[BODY_TEXT_KEY] ?: ""
        val image = data[IMAGE_KEY]
        val url = data[LINK_KEY]
        val coupon = data[COUPON_KEY]

        val notification = Notification2(
            title = title,
            body = body,
            coupon = coupon,
            image = image,
            url = url
        )

        val intent = NotificationActivity.createIntent(this, notification)
        AppNotificationManager.showPromoNotification(
            context = this,
            title = title,
            message = body,
            image = image.orEmpty(),
            link = url.orEmpty(),
            intent = intent
        )
        AppNotificationManager.broadcastNewNotification(this, notification)
    }

    /**
     * Needs both rideId and bookedRaceId; without either, or without a locally stored booked race,
     * it does nothing.
     */
    @Throws(JSONException::class)
    private fun scheduleRideStarted(message: JSONObject) {
        Log.d(TAG, "scheduleRideStarted: payload:$message")
        if (message.has(RIDE_ID_FALLBACK_KEY) && message.has(BOOKED_RACE_ID_KEY)) {
            val rideId = message.getString(RIDE_ID_FALLBACK_KEY)
            val bookedRaceId = message.getString(BOOKED_RACE_ID_KEY)
            findBookedRace(bookedRaceId)?.let { ride ->
                AppNotificationManager.handleScheduledRideStart(this, ride, rideId)
            }
        }
    }

    /**
     * Any exception from opening the database, the DAO lookup or toModel is printed and turned
     * into null, which every caller treats as nothing to show.
     */
    private fun findBookedRace(bookedRaceId: String): Ride? {
        return try {
            AppRoomDatabase.getDatabase(this).bookedRaceDao().findById(bookedRaceId).toModel()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Uses the locally stored booked race for its time and date. A race not found locally produces
     * no reminder.
     */
    private fun alertBookedRaceAccept(bookedRaceId: String) {
        Log.d(TAG, "alertBookedRaceAccept:")
        findBookedRace(bookedRaceId)?.let { ride ->
            AppNotificationManager.showScheduledRideReminder(this, timeOf(ride), dateOf(ride))
        }
    }

    /**
     * Holds the message and the service so that displayNotification, when AppNotificationManager
     * calls it, shows the promo notification built from this message's data.
     */
    private class NotificationCallback(
        private val remoteMessage: RemoteMessage,
        private val service: NotificationService
    ) : AppNotificationManager.Callback {
        override fun displayNotification() {
            Log.d(TAG, "displayNotification: ")
            val data = remoteMessage.data.toMap()
            service.showBodyNotification(data)
        }
    }

    /**
     * HH is the 24-hour clock, so a ride at 9:05 in the evening gives 21:05.
     */
    private fun timeOf(ride: Ride) = DateFormatUtil.formatMillis(ride.date.time, "HH:mm")

    /**
     * Day and month are zero-padded to two digits and the year has four, separated by slashes.
     */
    private fun dateOf(ride: Ride) = DateFormatUtil.formatMillis(ride.date.time, "dd/MM/yyyy")

    /**
     * Uses the same lookup and formatting as alertBookedRaceAccept but shows the upcoming-ride
     * reminder; a race not stored locally shows nothing.
     */
    private fun alertBookedRaceCancel(bookedRaceId: String) {
        Log.d(TAG, "alertBookedRaceCancel:")
        findBookedRace(bookedRaceId)?.let { ride ->
            AppNotificationManager.showUpcomingRideReminder(this, timeOf(ride), dateOf(ride))
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "onNewToken")
        AppState.saveFcmToken(token)
    }

    companion object {
        private const val TAG = "NotificationService"
        private const val RIDE_ID_KEY = "rideId"
        private const val BOOKED_RACE_ID_KEY = "bookedRaceId"
        private const val NEW_RIDE_ID_KEY = "newRideId"
        /**
         * idCorrida names the ride in status updates, paymentPix and the rebuilt dashboard
         * message, while rideId is read by rideNotStarted, bookedRideStarted and the flat
         * dashboard data.
         */
        private const val ID_CORRIDA_KEY = "idCorrida"
        private const val STATUS_KEY = "status"
        private const val STATUS_ID_KEY = "statusId"
        private const val RIDE_ID_FALLBACK_KEY = "rideId"
        private const val REASON_KEY = "reason"
        private const val INTENSITY_KEY = "intensity"
        private const val VERSION_CODE_KEY = "versionCode"
        private const val BODY_KEY = "body"
        private const val TOTAL_KEY = "total"
        private const val TITLE_KEY = "title"
        private const val BODY_TEXT_KEY = "body"
        private const val IMAGE_KEY = "image"
        private const val LINK_KEY = "link"
        private const val COUPON_KEY = "coupon"

        private const val RIDE_NOT_STARTED_ACTION = "rideNotStarted"
        private const val UPDATE_STATUS_RACE_ACTION = "com.UpdateStatusRace"
        private const val CANCEL_RACE_ACTION = "com.CancelamentRace"
        private const val PAYMENT_PIX_ACTION = "paymentPix"
        private const val DASH_RIDE_CANCELED_ACTION = "DASH_RIDE_CANCELED"
        private const val FORCE_UPDATE_ACTION = "forceUpdate"
        private const val BOOKED_RIDE_STARTED_ACTION = "bookedRideStarted"
        private const val RELATE_DRIVER_ACTION = "relateDriverToBookedRace"
        private const val REMOVE_DRIVER_ACTION = "removeDriverFromBookedRace"
        /**
         * Both keys are read from the FCM data map, and action is also read inside the JSON object
         * stored under data.
         */
        private const val ACTION_KEY = "action"
        private const val DATA_KEY = "data"
    }
}
