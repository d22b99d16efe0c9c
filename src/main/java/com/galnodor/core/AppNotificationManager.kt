/*
 * Turns ride, chat, promotion and schedule events into data-store updates, local broadcasts and
 * system notifications. Ride status changes enter through updateRideStatus. It drops updates for
 * other rides and repeated statuses, saves the new status, then hands off to a private handler.
 * Each handler updates flags in application.dataStore, broadcasts an action to in-app receivers,
 * and posts a notification only when the app is in the background or the ride screen is not
 * visible. Notifications are built with NotificationCompat on channels from
 * createNotificationChannels and posted through postNotification under fixed ids, so a new
 * notification of the same kind replaces the previous one. The chatSession and driver fields are
 * shared by every caller of the object.
 */
package com.galnodor.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.app.NotificationManager.IMPORTANCE_HIGH
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_CANCEL_CURRENT
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Context.NOTIFICATION_SERVICE
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.PRIORITY_HIGH
import androidx.core.app.NotificationCompat.PRIORITY_MAX
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galnodor.models.category.Category
import com.galnodor.utils.TextChecks
import com.bumptech.glide.Glide
import com.google.firebase.messaging.RemoteMessage
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.data.RideStatus
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.models.ChatSession
import com.galnodor.models.Notification2
import com.galnodor.models.Ride
import com.galnodor.services.ForegroundService
import com.galnodor.ui.chat.ChatActivity
import com.galnodor.ui.ride.rideinprogress.RideInProgressActivity
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.ui.riderequest.ConfirmActivity
import com.galnodor.ui.schedule.RideScheduleActivity
import com.galnodor.utils.AppUtils
import com.galnodor.utils.Constants
import com.galnodor.utils.PendingIntentFlags
import com.galnodor.workers.RideSyncScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AppNotificationManager {
    private const val logTag = "AppNotificationManager"
    /**
     * Extra key for a replacement ride id on the cancel broadcast. It is public so that receivers
     * can read the extra back.
     */
    const val newRideIdArgKey = "NEW_RIDE_ID_ARG_KEY"

    //Notifications channels
    private const val pushChannelId = "MOBAPPS_com.mobapps.client.rotacar"
    /**
     * Used by showNotification, full-screen alerts, ride confirmation and every foreground-service
     * notification built here. It is created with IMPORTANCE_HIGH.
     */
    private const val rideChannelId = "RIDE_CHANNEL_IDcom.mobapps.client.rotacar"
    /**
     * Public channel for schedule notifications. createScheduledRideBuilder and
     * showScheduledRideReminder build on it.
     */
    const val scheduledRideChannelId = "SCHEDULED_RIDE_REMINDER_CHANNEL_IDcom.mobapps.client.rotacar"
    /**
     * Created with high importance in createNotificationChannels.
     */
    private const val detailsChannelId = "DETAILS_CHANNEL_IDcom.mobapps.client.rotacar"
    /**
     * Channel used by showChatNotification.
     */
    private const val chatChannelId = "CHAT_CHANNEL_IDcom.mobapps.client.rotacar"
    /**
     * Its sound is chosen once, when the channel is first created.
     */
    private const val cashbackChannelId = "CASHBACK_CHANNEL_IDcom.mobapps.client.rotacar"

    //Id's
    private const val scheduleNotificationId = 342
    /**
     * Every post from showNotification uses this id, so a newer ride message replaces the one on
     * screen.
     */
    private const val rideNotificationId = 244
    /**
     * Each cashback post replaces the earlier one.
     */
    private const val cashbackNotificationId = 321
    /**
     * Each chat message replaces the earlier chat notification rather than stacking.
     */
    private const val chatNotificationId = 322
    /**
     * Used only when a promo is posted directly, without an image.
     */
    private const val promoNotificationId = 320

    /**
     * Has the same value, 342, as scheduleNotificationId. The system therefore treats a schedule
     * alert and a scheduled-ride reminder as one slot, and each post replaces whichever was last.
     */
    private const val scheduleAlertNotificationId = 342

    /**
     * This is shared by every caller of this object. It is written from launched coroutines and
     * set to null when a ride is canceled or closed.
     */
    private var chatSession: ChatSession? = null

    /**
     * Common notification builder
     */
    private fun showNotification(
        context: Context,
        title: String,
        message: String,
        category: Category,
        intent: Intent
    ) {
        // Logs the full title and message text.
        Log.d(logTag, "showNotification title:$title message:$message")

        // PendingIntents are matched by request code and intent, ignoring extras. Because the
        // request code defaults to 0, the current one is updated, not cancelled, so the tap action
        // of an earlier notification built for the same target still opens it.
        val activityPendingIntent =
            getActivityPendingIntent(context, intent, PendingIntentFlags.resolve(FLAG_UPDATE_CURRENT))

        // PRIORITY_HIGH only affects devices below Android 8. From Android 8 on, the importance of
        // rideChannelId decides how the notification is shown.
        val notificationBuilder =
            NotificationCompat.Builder(context, rideChannelId)
                .setContentIntent(activityPendingIntent)
                .setTicker("com.example.rides")
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(activityPendingIntent)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setPriority(PRIORITY_HIGH)
                .setSmallIcon(category.getIcon())

        // Posts under rideNotificationId, whichever event triggered the call.
        postNotification(context, notificationBuilder.build(), rideNotificationId)
    }

    /**
     * Show a promotional notification with an optional link and image
     */
    fun showPromoNotification(
        context: Context,  title: String = "", message: String = "",
        image: String = "", link: String = "", intent: Intent
    ) {
        // Builds the tap action from FLAG_CANCEL_CURRENT passed through
        // PendingIntentFlags.resolve. With request code 0, a matching earlier PendingIntent for
        // the same target is replaced rather than reused.
        val activityPendingIntent =
            getActivityPendingIntent(context, intent, PendingIntentFlags.resolve(FLAG_CANCEL_CURRENT))

        // The vibration array alternates off and on times in milliseconds: 0 off, 250 on, 500 off,
        // 1000 on, then 100 off, 100 on, 100 off. From Android 8 on, the channel's settings take
        // precedence.
        val notificationBuilder =
            NotificationCompat.Builder(context, pushChannelId)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_push)
                .setVibrate(longArrayOf(0, 250, 500, 1000, 100, 100, 100))
                .setContentIntent(activityPendingIntent)

        //Link to Web
        if (link.isNotEmpty()) {
            // The link is wrapped as an implicit ACTION_VIEW intent. Uri.parse does not validate
            // it, so any non-empty text becomes the action's data.
            val intentToWeb =
                getActivityPendingIntent(
                    context,
                    Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(link) },
                    PendingIntentFlags.resolve(FLAG_CANCEL_CURRENT)
                )
            // Adds an "open link" button beside the normal tap action. Both use
            // FLAG_CANCEL_CURRENT and request code 0.
            notificationBuilder.addAction(
                android.R.drawable.ic_menu_view,
                context.getString(R.string.open_link), intentToWeb
            )
        }

        //Image from Internet
        if (image.isNotBlank()) {

            (Glide.with(context)
                .asBitmap()
                .load(image))
                .into(NotificationIconTarget(notificationBuilder, context))
        } else {
            // Posts only when there is no image. With an image, this method does not post; the
            // builder goes to NotificationIconTarget instead.
            postNotification(context, notificationBuilder.build(), promoNotificationId)
        }
    }

    /**
     * Show a full screen notification
     */
    private fun showFullScreenNotification(
        context: Context,
        title: String,
        message: String,
        category: Category,
        intent: Intent,
        notificationId: Int? = null
    ) {
        // Used for alerts that should interrupt the user, such as a ride starting.
        Log.d(logTag, "showNotificationWithFullScreen:")

        // Uses the default flags (FLAG_UPDATE_CURRENT) and request code 0, so this PendingIntent
        // updates any matching one created with the same intent.
        val activityPendingIntent = getActivityPendingIntent(context, intent)

        // One PendingIntent serves as the full-screen intent, the content tap and the action
        // button, so all three open the same screen. CATEGORY_CALL with PRIORITY_MAX marks the
        // alert as urgent on older devices. Contextual actions generated by the system are turned
        // off.
        val notificationBuilder =
            NotificationCompat.Builder(context, rideChannelId)
                .setSmallIcon(category.getIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_CALL)
                .setFullScreenIntent(activityPendingIntent, true)
                .setContentIntent(activityPendingIntent)
                .setAllowSystemGeneratedContextualActions(false)
                .setAutoCancel(true)
                .setVibrate(longArrayOf(0, 250, 500, 1000, 100, 100, 100))
                .addAction(
                    R.drawable.ic_mark_if_done,
                    context.getString(R.string.ride_started_action),
                    activityPendingIntent
                )

        // A null id falls back to scheduleAlertNotificationId (342). That fallback shares a slot
        // with the scheduled-ride reminders.
        postNotification(
            context,
            notificationBuilder.build(),
            notificationId ?: scheduleAlertNotificationId
        )
    }

    /**
     * Return a SystemPendingIntent to the Activity
     */
    private fun getActivityPendingIntent(
        context: Context,
        intent: Intent,
        flags: Int = FLAG_UPDATE_CURRENT,
        requestCode: Int = 0
    ): PendingIntent {
        // Every activity PendingIntent in this object passes through this method, except the one
        // in showRideConfirmNotification.
        Log.d(logTag, "getActivityPendingIntent:")
        var addFlags = flags
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12+ requires an explicit mutability flag
            // The OR keeps the caller's bits. For example, FLAG_UPDATE_CURRENT (0x08000000) |
            // FLAG_IMMUTABLE (0x04000000) gives 0x0C000000. Below Android 12 the flags pass
            // through unchanged.
            addFlags = addFlags or FLAG_IMMUTABLE
        }
        Log.d(logTag, "getActivityPendingIntent: flags:${addFlags}")
        // The system matches an existing PendingIntent by request code plus the intent's action,
        // data, type, component and categories, not its extras. Callers that need separate entries
        // for the same screen pass a different requestCode.
        return PendingIntent.getActivity(context, requestCode, intent, addFlags)
    }

    /**
     * Build a NotificationBuilder for scheduled rides
     *
     * @param context
     * @param title Text title for the dialog
     * @param message Text message for the dialog
     * @return
     */
    private fun createScheduledRideBuilder(
        context: Context,
        title: String,
        message: String
    ): NotificationCompat.Builder {
        // Gives the schedule notifications a shared look. No content intent or auto-cancel is set,
        // so callers add a tap action where they need one.
        return NotificationCompat.Builder(context, scheduledRideChannelId)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(PRIORITY_HIGH)
            .setSmallIcon(R.drawable.ic_launcher_small)
    }

    /**
     * Public entry points that expose the private builders unchanged, for code outside this
     * object.
     */
    fun postNotificationExternal(context: Context, notification: Notification, id: Int) =
        postNotification(context, notification, id)

    fun showNotificationExternal(context: Context, title: String, message: String, category: Category, intent: Intent) =
        showNotification(context, title, message, category, intent)

    fun showFullScreenNotificationExternal(
        context: Context, title: String, message: String, category: Category, intent: Intent, notificationId: Int? = null
    ) = showFullScreenNotification(context, title, message, category, intent, notificationId)

    /** Driver of the current ride, shown in the ride notifications. */
    private var driver: RideCache.DriverInfo? = null

    /**
     * Returns whatever setDriver last stored. It holds null until set.
     */
    fun getDriver(): RideCache.DriverInfo? = driver

    /**
     * Replaces the shared driver value for every caller of the object.
     */
    fun setDriver(driver: RideCache.DriverInfo?) {
        this.driver = driver
    }

    /**
     * notify replaces any notification already shown under the same id, which is why each kind of
     * message keeps one fixed id.
     */
    private fun postNotification(context: Context, notification: Notification, id: Int) {
        (context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(
            id,
            notification
        )
    }

    /**
     * Mark the ride as completed and notify the UI
     */
    private fun handleRideCompleted(
        context: Context,
        application: MobAppsApplication,
        rideId: String?
    ) {
        // The activity flags only matter if a receiver later starts an activity from this intent.
        val intent = Intent(Constants.ACTION_RIDE_COMPLETED)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The completed flag is written before the broadcast, so receivers that read the data
        // store see the finished state.
        application.dataStore.setRideCompleted(true)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        // The category is looked up from the stored category id so that the notification icon
        // matches the ride's category.
        val lastCategory = AppUtils.findCategory(application, application.dataStore.getCategoryId())
        // While the app is in the foreground, the broadcast alone informs the UI and no
        // notification action runs.
        if (!MobAppsApplication.isForeground) {
            CoroutineScope(Dispatchers.Main).launch {
                // A null ride id becomes an empty string before being passed to the action.
                RideFinishedAction(rideId.orEmpty(), context, lastCategory, application)()
            }
        }
    }

    /**
     * Store the accepted ride state and notify the passenger
     */
    private fun handleRideAccepted(
        context: Context,
        application: MobAppsApplication,
        rideId: String?
    ) {
        // Logs foreground state, which decides later behaviour in other handlers.
        Log.d(logTag, "rideAccept:  isForeground:${MobAppsApplication.isForeground}")
        val lastCategory = AppUtils.findCategory(application, application.dataStore.getCategoryId())
        // These three flags move the stored ride out of the driver search state. They run
        // synchronously, before the coroutine starts.
        application.dataStore.apply {
            setRideAccepted(true)
            setSearchingDriver(false)
            setRideStatus(RideStatus.ACCEPTED)
        }
        // The current chat is captured on the main thread before RideAcceptedAction runs, whether
        // or not the app is in the foreground.
        CoroutineScope(Dispatchers.Main).launch {
            chatSession = ChatManager.currentChat()
            RideAcceptedAction(rideId.orEmpty(), context, lastCategory, application, application)()
        }
    }

    /**
     * Clear trip info and send broadcast of canceled ride
     */
    private fun handleRideCanceled(
        context: Context,
        application: MobAppsApplication,
        rideId: String,
        fromPassenger: Boolean = true,
        newRideId: String? = null
    ) {
        // rideId is non-null here, unlike in the completed and accepted handlers.
        Log.d(logTag, "rideCanceled rideId:$rideId newRideId:$newRideId")
        // Both flags are cleared so that a cancelled ride reads neither as in progress nor as
        // completed.
        application.dataStore.apply {
            setRideInProgress(false)
            setRideCompleted(false)
        }

        // fromPassenger defaults to true. Only the CANCELED_BY_DRIVER path in updateRideStatus
        // passes false.
        val action = if (fromPassenger) Constants.ACTION_RIDE_CANCELED_BY_PASSENGER else Constants.ACTION_RIDE_CANCELED_BY_DRIVER

        val intent = Intent(action)
        // The extra is added only when a replacement id exists. Receivers that find no extra under
        // newRideIdArgKey should treat the ride as simply cancelled.
        if (newRideId != null) {
            intent.putExtra(newRideIdArgKey, newRideId)
        }

        // The broadcast goes out before the cached ride is removed, so receivers that react
        // immediately may still find it in RideCache.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        RideCache.getInstance().removeRide(rideId, AppRoomDatabase.getDatabase(application))
        // A notification is posted unless the app is in the foreground and the ride screen is
        // visible. For example, foreground true with the screen hidden still notifies.
        if (!(MobAppsApplication.isForeground && TrafficCorrida.isActivityVisible)) {
            val lastCategory = AppUtils.findCategory(application, application.dataStore.getCategoryId())
            CoroutineScope(Dispatchers.Main).launch {
                chatSession = null
                // The negation passes true when the driver cancelled.
                RideCancelledAction(rideId, context, !fromPassenger, lastCategory, newRideId)()
            }
        }
    }

    private fun handleRideClosed(context: Context, rideId: String, application: MobAppsApplication) {
        // This flag is cleared even when the duplicate check below returns early.
        application.dataStore.setRideCompleted(false)
        // A ride already recorded as closed is skipped: there is no second broadcast, no service
        // stop and no cache removal.
        if (application.dataStore.getClosedRideId() == rideId) {
            return
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(Constants.ACTION_RIDE_CLOSED))
        // Stops the foreground service that holds the ongoing ride notification.
        ForegroundService.stopService(context)

        RideCache.getInstance().removeRide(rideId, AppRoomDatabase.getDatabase(application))
        // Uses the same visibility rule as the cancel handler. The finished message goes through
        // showNotification, so it replaces any earlier ride message.
        if (!(MobAppsApplication.isForeground && TrafficCorrida.isActivityVisible)) {
            val lastCategory = AppUtils.findCategory(application, application.dataStore.getCategoryId())
            CoroutineScope(Dispatchers.Main).launch {
                // The chat reference is dropped on the main thread, in the same coroutine as the
                // notification.
                chatSession = null
                showNotification(
                    context,
                    context.getString(R.string.ride_finished_title),
                    context.getString(R.string.ride_finished_message),
                    lastCategory,
                    TrafficCorrida.createIntent(context)
                )
            }
        }

    }
    /**
     * Post Ride Confirmation Notification
     *
     * @param context
     * @param category
     */
    fun showRideConfirmNotification(context: Context, category: Category) {

        // CLEAR_TOP with SINGLE_TOP reuses an existing ConfirmActivity at the top of the task
        // instead of stacking a new one.
        val intent = Intent(context, ConfirmActivity::class.java).apply {
            flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // No update or cancel flag is set, so an existing PendingIntent for this intent is reused
        // as it is.
        val pendingIntentFlags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) FLAG_IMMUTABLE else 0
        val pi: PendingIntent =
            PendingIntent.getActivity(context, 0, intent, pendingIntentFlags)

        // Title and message are picked from string arrays through the category, so the text varies
        // by category.
        val builder = NotificationCompat.Builder(context, rideChannelId)
        builder.setContentTitle(category.getText(R.array.ride_confirm_titles))
        builder.setContentText(category.getText(R.array.ride_confirm_messages))
        builder.setSmallIcon(category.getIcon())
        builder.setContentIntent(pi)
        builder.setCategory(Notification.CATEGORY_SERVICE)
        // Ongoing means the user cannot swipe it away, and it has no auto-cancel.
        builder.setOngoing(true)
        // Posting under the foreground service id replaces the service's current notification. The
        // same slot is used by showRideInProgressOnService and showRideRequestOnService.
        postNotification(context, builder.build(), ForegroundService.NOTIFICATION_ID)
    }

    fun showCashbackNotification(context: Context, message: String) {

        // There is no title and no content intent. Sound and vibration come from the cashback
        // channel's settings as they were when the channel was created.
        val builder =
            NotificationCompat.Builder(context, cashbackChannelId)
                .setTicker("com.example.rides")
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_cashback_notification)
                .setPriority(PRIORITY_HIGH)

        postNotification(context, builder.build(), cashbackNotificationId)
    }

    fun updateRideFromNotification(context: Context, rideId: String?, newRideId: String?) {

        // TextChecks.isValid gates all work, including the broadcast.
        if (TextChecks.isValid(newRideId)) {
            (context.applicationContext as MobAppsApplication?)?.let { application ->

                // Apply the right ride id
                if (rideId != null && newRideId != null) {
                    // getRideData()!! throws if no ride data is stored. A numeric newRideId
                    // becomes the ride code (for example, "57" gives 57); text that is not numeric
                    // falls back to a fixed code.
                    application.dataStore.apply {
                        setRideData(
                            getRideData()!!.copy(
                                rideCode = (newRideId.toIntOrNull()
                                    ?: 269), rideId = rideId
                            )
                        )
                    }
                }
                // The update broadcast is sent even when rideId is null and the stored data was
                // left unchanged.
                val applicationIntent = Intent(Constants.ACTION_RIDE_UPDATED)
                LocalBroadcastManager.getInstance(application).sendBroadcast(applicationIntent)
            }
        }
    }

    /**
     * The message text serves as ticker and content. The title is always the fixed chat title.
     */
    fun showChatNotification(context: Context, message: String) {
        // Sound, vibration and PRIORITY_MAX apply below Android 8. From Android 8 on,
        // chatChannelId's settings decide.
        val builder =
            NotificationCompat.Builder(context, chatChannelId)
                .setContentTitle(context.resources.getString(R.string.chat_notification_title))
                .setTicker(message)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(PRIORITY_MAX)
                .setSmallIcon(R.drawable.ic_chat_notification)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(longArrayOf(0, 150))

        // The tap action opens the chat with the current chat's driver. With no current chat, no
        // content intent is set.
        ChatManager.currentChat()?.let { chat ->
            builder.setContentIntent(
                getActivityPendingIntent(
                    context,
                    ChatActivity.createIntent(context, chat.driver),
                    PendingIntentFlags.resolve(FLAG_CANCEL_CURRENT)
                )
            )
        }

        // Posted whether or not the app is in the foreground.
        postNotification(context, builder.build(), chatNotificationId)

        (context.applicationContext as MobAppsApplication?)?.let { application ->
            val applicationIntent = Intent(RideInProgressActivity.NEW_MESSAGE_ACTION)
            // Tells an open ride screen that a new message arrived.
            LocalBroadcastManager.getInstance(application).sendBroadcast(applicationIntent)
        }
    }

    /**
     * Handles not started rides
     */
    fun handleRideNotStarted(context: Context, rideId: String, reason: String) {
        Log.d(logTag, "handlerRideNotStarted - RideId:$rideId Reason:$reason")

        // The reason string itself is used as the broadcast action, so receivers must register for
        // that exact value.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(reason))
        // A notification is posted only in the background. In the foreground, the broadcast is the
        // only signal.
        if (!MobAppsApplication.isForeground) {

            (context.applicationContext as MobAppsApplication?)?.let { application ->
                val category = AppUtils.findCategory(
                    application.applicationContext,
                    application.dataStore.getCategoryId()
                )
                // Runs on the main thread and goes through showNotification, replacing any earlier
                // ride message.
                CoroutineScope(Dispatchers.Main).launch {
                    showNotification(
                        application,
                        application.getString(R.string.ride_not_started_title),
                        application.getString(R.string.ride_not_started_message),
                        category,
                        TrafficCorrida.createIntent(application)
                    )
                }
            }
        }
    }

    /**
     * Launch driver notification and send LocalBroadcast information
     *
     * @param application
     */
    private fun handleDriverOnSite(context: Context, application: MobAppsApplication, rideId: String) {
        Log.d(logTag, "driverOnSite rideId:$rideId")
        val category = AppUtils.findCategory(application, application.dataStore.getCategoryId())
        // The broadcast is sent only while the ride screen is visible, and the notification only
        // while the app is in the background. Depending on state, both, one or neither happen.
        if (TrafficCorrida.isActivityVisible) {
            val intent = Intent(Constants.ACTION_DRIVER_ON_SITE)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
        if (!MobAppsApplication.isForeground) {
            CoroutineScope(Dispatchers.Main).launch {
                showNotification(
                    context,
                    context.getString(R.string.driver_on_site_title),
                    context.getString(R.string.driver_on_site_message),
                    category,
                    TrafficCorrida.createIntent(context)
                )
            }
        }
    }

    /**
     * Launch driver notification when the app is in background
     *
     * @param application
     */
    fun notifyDriverArriving(
        context: Context,
        application: MobAppsApplication,
        rideId: String
    ) {
        Log.d(logTag, "driverOnTheWay rideId:$rideId")
        val category = AppUtils.findCategory(application, application.dataStore.getCategoryId())

        // In the foreground nothing is posted or broadcast; the rideId is only logged.
        if (!MobAppsApplication.isForeground) {
            CoroutineScope(Dispatchers.Main).launch {
                showNotification(
                    context,
                    context.getString(R.string.driver_on_the_way_title),
                    context.getString(R.string.driver_on_the_way_message),
                    category,
                    TrafficCorrida.createIntent(context)
                )
            }
        }
    }

    /**
     * Broadcast a new in-app notification to the UI
     */
    fun broadcastNewNotification(context: Context, notification: Notification2) {
        (context.applicationContext as MobAppsApplication?)?.let { application ->
            val intent = Intent("NEW_NOTIFICATION").apply {
                // Receivers listen for the "NEW_NOTIFICATION" action and read the payload under
                // the "notification" key.
                putExtra("notification", notification)
            }
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
        }
    }

    /**
     * Show schedule ride reminder
     *
     * @param context
     * @param time
     * @param date
     */
    fun showScheduledRideReminder(context: Context, time: String, date: String) {
        // time and date fill the placeholders of the formatted string in that order.
        val message = context.getString(R.string.scheduled_ride_reminder_message, time, date)

        val notification = NotificationCompat.Builder(context, scheduledRideChannelId)
            .setContentTitle(context.getString(R.string.scheduled_ride_title))
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setPriority(PRIORITY_HIGH)
            .setSmallIcon(R.drawable.ic_launcher_small)
            .build()

        // Any exception from posting is printed and swallowed, so the caller never sees the
        // failure.
        try {
            postNotification(context, notification, scheduleNotificationId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Update the ride status
     *
     * @param status
     * @param rideId
     * @param newRideId
     */
    fun updateRideStatus(
        context: Context,
        status: String,
        rideId: String,
        newRideId: String? = null
    ) {
        // Statuses are compared as strings. Only DRIVER_ON_SITE is matched regardless of case.
        Log.d(logTag, "updateStatusRace - RideId:$rideId Status:$status newRideId:$newRideId")

        (context.applicationContext as MobAppsApplication?)?.let { application ->
            val lastRideId = application.dataStore.getCurrentRideId()
            // For example, with stored ride "A" and status ACCEPTED: ("A", ACCEPTED) returns
            // early, ("A", CLOSED) proceeds, and ("B", anything) returns early.
            if (
                (lastRideId == rideId && application.dataStore.getRideStatus() == status) ||
                (lastRideId != rideId) // Check that notification status applies to the last ride
            ) return

            // The status is saved before dispatch, so a repeat of the same status for the same
            // ride is dropped on its next arrival.
            application.dataStore.setRideStatus(status)

            // A status matching no branch is still saved, with no further effect.
            when {
                status == RideStatus.CANCELED_BY_PASSENGER -> {
                    handleRideCanceled(context, application, rideId, newRideId = newRideId)
                }

                status == RideStatus.CLOSED -> {
                    // Reaching here means lastRideId equals the non-null rideId, so the !! cannot
                    // fail.
                    handleRideClosed(context, lastRideId!!, application)
                }

                status == RideStatus.CANCELED_BY_DRIVER -> {
                    handleRideCanceled(context, application, rideId, false)
                }

                status == RideStatus.COMPLETED -> {
                    handleRideCompleted(context, application, rideId)
                }

                status == RideStatus.ACCEPTED -> {
                    // Acceptance is acted on only while the store reports that the ride is waiting
                    // for acceptance. Otherwise only the status is saved.
                    if (application.dataStore.isWaitingAcceptance()) {
                        handleRideAccepted(context, application, rideId)
                    }
                }

                status.equals(RideStatus.DRIVER_ON_SITE, true) -> {
                    handleDriverOnSite(context, application, rideId)
                }
            }
        }
    }

    /**
     * Callback for remote message handling
     */
    interface Callback {
        /**
         * Implemented by the message receiver; called on the main thread by handleRemoteMessage.
         */
        fun displayNotification()
    }

    /**
     * Handles remote messages asynchronously
     *
     * @param message FirebaseMessage info
     */
    fun handleRemoteMessage(
        rideId: String?,
        message: RemoteMessage,
        callback: Callback
    ) {
        // The callback runs on the main thread, whatever thread the message arrived on.
        CoroutineScope(Dispatchers.Main).launch {
            callback.displayNotification()
        }
    }

    /**
     * Handles notifications from the scheduled rides.
     *
     * @param context
     * @param rideId
     */
    fun handleScheduledRideStart(
        context: Context,
        scheduleRide: Ride,
        rideId: String
    ) {
        // The cast below is non-nullable and throws if applicationContext is not
        // MobAppsApplication.
        Log.d(logTag, "scheduleRideStart:  isForeground:${MobAppsApplication.isForeground}")

        (context.applicationContext as MobAppsApplication).let { application ->
            val lastCategory = AppUtils.findCategory(application, application.dataStore.getCategoryId())
            // Sets the same three flags as handleRideAccepted, but without checking
            // isWaitingAcceptance.
            application.dataStore.apply {
                setRideAccepted(true)
                setSearchingDriver(false)
                setRideStatus(RideStatus.ACCEPTED)
            }
            CoroutineScope(Dispatchers.Main).launch {
                // The scheduled ride is passed to the action alongside the id and category.
                RideStartedAction(rideId, lastCategory, context, application, scheduleRide, application)()
            }
        }
    }

    /**
     * Notification for the Pix payment of a started ride
     */
    fun showRideStartedNotification(context: Context, rideId: String, total: Double) {
        // One intent serves as the broadcast, the notification target and the direct activity
        // launch. NEW_TASK is required for startActivity from a non-activity context.
        val intent = Intent(context, TrafficCorrida::class.java).apply {
            flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("rideId", rideId)
            putExtra("total", total)
            action = Constants.ACTION_PIX_PAYMENT
        }

        (context.applicationContext as MobAppsApplication).apply {
            // The started ride id is stored before the broadcast, so receivers can read it.
            dataStore.setStartedRideId(rideId)
        }.also { application ->
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            // Uses the same visibility rule as the cancel and close handlers.
            if (!(MobAppsApplication.isForeground && TrafficCorrida.isActivityVisible)) {
                val lastCategory = AppUtils.findCategory(application, application.dataStore.getCategoryId())
                CoroutineScope(Dispatchers.Main).launch {
                    // The chat is captured asynchronously, while the notification below is built
                    // at once.
                    chatSession = ChatManager.currentChat()
                }

                val title = context.getString(R.string.ride_started_title)
                val message = context.getString(R.string.ride_started_message)

                // Xiaomi devices and Android 10 (Q) or higher get a full screen notification
                if (Build.MANUFACTURER.equals("xiaomi", ignoreCase = true) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // No id is passed, so this alert uses scheduleAlertNotificationId.
                    showFullScreenNotification(
                        context,
                        title,
                        message,
                        lastCategory,
                        intent
                    )
                } else {
                    showNotification(context, title, message, lastCategory, intent)
                    // This direct launch runs only below Android 10, where starting activities
                    // from the background is not restricted.
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Creates the notification channels
     *
     * @param context Activity or Context
     */
    fun createNotificationChannels(context: Context) {
        // Channels exist only from Android 8 on, and notifications posted to a missing channel are
        // not shown. This must run before any post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(logTag, "initialize: creating channel")
            val notificationManager =
                context.getSystemService(NotificationManager::class.java)

            // Push Service
            NotificationChannel(pushChannelId, "push_service", IMPORTANCE_DEFAULT).apply {
                // Private visibility hides the content on a secure lock screen.
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                lightColor = Color.BLUE
            }.also { notificationManager?.createNotificationChannel(it) }

            // Ride Notification Channel
            NotificationChannel(rideChannelId, "ride_channel", IMPORTANCE_HIGH).apply {
                // Lights and vibration are fixed at creation. Creating an existing channel again
                // only updates its name and description.
                enableLights(true)
                enableVibration(true)
                lightColor = Color.BLUE
            }.also {
                notificationManager?.createNotificationChannel(it)
            }

            // Chat notification
            NotificationChannel(chatChannelId, "chat_notification", IMPORTANCE_HIGH).also {
                notificationManager?.createNotificationChannel(it)
            }

            // Details notification
            NotificationChannel(
                detailsChannelId,
                "details_notification",
                IMPORTANCE_HIGH
            ).also {
                notificationManager?.createNotificationChannel(it)
            }

            // Cashback notification
            NotificationChannel(
                cashbackChannelId,
                "cashback_notification",
                IMPORTANCE_HIGH
            ).apply {

                // The non-nullable cast throws if applicationContext is not MobAppsApplication.
                val application = context.applicationContext as MobAppsApplication
                val attributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
                // The sound setting is read only here. Since a channel keeps its sound once
                // created, changing the setting later has no effect unless the channel is deleted
                // first.
                if (application.dataStore.isCashbackSoundEnabled()) {
                    val soundUri =
                        Uri.parse("android.resource://" + context.packageName + "/" + R.raw.promo_notification)
                    this.enableVibration(true)
                    this.setSound(soundUri, attributes)
                }
            }.also {
                notificationManager?.createNotificationChannel(it)
            }

            // Schedule notification
            NotificationChannel(
                scheduledRideChannelId,
                context.getString(R.string.scheduled_ride_channel_name),
                IMPORTANCE_HIGH
            ).apply {
                // The name and description come from string resources, so both follow the device
                // language.
                description = context.getString(R.string.scheduled_ride_channel_description)
            }.also {
                notificationManager?.createNotificationChannel(it)
            }
        }
    }

    fun showRideInProgressOnService(context: Context) {
        Log.d(logTag, "setRideInProgressNotificationOnService: ")
        // Replaces whatever is shown under the service id, such as the confirm or driver search
        // notification.
        postNotification(context, buildRideInProgressNotification(context), ForegroundService.NOTIFICATION_ID)
    }

    fun showRideRequestOnService(context: Context) {
        Log.d(logTag, "setRideRequestNotificationOnService: ")
        // Shows the driver search state in the same slot as the ride-in-progress notification.
        postNotification(context, buildSearchingDriverNotification(context), ForegroundService.NOTIFICATION_ID)
    }

    /**
     * Search for a driver notification
     */
    fun buildSearchingDriverNotification(context: Context): Notification {
        // Returns the notification without posting it. It is not ongoing and has no tap action.
        Log.d(logTag, "searchingDriverNotification")
        val builder =
            NotificationCompat.Builder(context, rideChannelId)
                .setTicker(context.getString(R.string.searching_driver_title))
                .setContentTitle(context.getString(R.string.searching_driver_title))
                .setContentText(context.getString(R.string.searching_driver_message))
                .setWhen(System.currentTimeMillis())
                .apply {
                    setCategory(Notification.CATEGORY_SERVICE)
                    setSmallIcon(R.drawable.ic_push)
                    setContentTitle(context.getString(R.string.searching_driver_title))
                }
        return builder.build()
    }

    /**
     * Build the notification for Ride In Progress
     */
    fun buildRideInProgressNotification(context: Context): Notification {
        // Returns the notification without posting it. The ongoing flag keeps it on screen while
        // the ride lasts.
        Log.d(logTag, "getRideInProgressNotification:")
        val notificationBuilder =
            NotificationCompat.Builder(context, rideChannelId)
                .setTicker(context.resources.getString(R.string.ride_in_progress_title))
                .setContentTitle(context.getString(R.string.ride_in_progress_title))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .setContentText(context.getString(R.string.ride_in_progress_message))
                .setWhen(System.currentTimeMillis())

        // The non-nullable cast throws if applicationContext is not MobAppsApplication.
        val application = context.applicationContext as MobAppsApplication
        // Uses the driver's category icon when a stored driver has a category id, otherwise
        // ic_push.
        notificationBuilder.setSmallIcon(
            application.dataStore.getDriver()?.takeIf {
                it.getCategoryId() != null
            }?.let { AppUtils.categoryForDriver(context, it).getIcon() } ?: R.drawable.ic_push
        )
        notificationBuilder.setContentTitle(context.getString(R.string.ride_in_progress_title))

        // Tapping the notification opens the ride screen.
        val notifyIntent: Intent = TrafficCorrida.createIntent(context)

        // Request code 1 keeps this PendingIntent separate from the request-code-0 ones that other
        // notifications create for the same intent, so updating one leaves the other unchanged.
        notificationBuilder.setContentIntent(
            getActivityPendingIntent(
                context,
                notifyIntent,
                PendingIntentFlags.resolve(FLAG_UPDATE_CURRENT),
                1
            )
        )

        return notificationBuilder.build()
    }

    /**
     * Default notification text.
     */
    fun buildServiceDefaultNotification(context: Context): Notification {
        // Returns a plain ongoing notification titled with the app name. It has no content text
        // and no tap action.
        Log.d(logTag, "serviceDefaultNotification")
        val appName = context.getString(R.string.app_name)
        val builder =
            NotificationCompat.Builder(context, rideChannelId)
                .setTicker(context.getString(R.string.service_notification_title, appName))
                .setContentTitle(
                    context.getString(
                        R.string.service_notification_title,
                        appName
                    )
                )
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .apply {
                    setCategory(Notification.CATEGORY_SERVICE)
                    setSmallIcon(R.drawable.ic_push)
                }
        return builder.build()
    }

    /**
     * Scheduled ride notification
     *
     * @param context
     * @param time
     * @param date
     */
    fun showRideScheduledNotification(context: Context, time: String, date: String) {
        // Shares scheduleNotificationId with the other reminders, so each replaces the last.
        val message = context.getString(R.string.ride_scheduled_message, time, date)
        val title = context.getString(R.string.scheduled_ride_title)

        // The built notification has no tap action.
        val notification = createScheduledRideBuilder(context, title, message).build()

        try {
            postNotification(context, notification, scheduleNotificationId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Upcoming ride reminder
     *
     * @param context
     * @param time
     * @param date
     */
    fun showUpcomingRideReminder(context: Context, time: String, date: String) {
        // Uses the same builder and id as showRideScheduledNotification, so only the latest
        // schedule message stays visible.
        val title = context.getString(R.string.upcoming_ride_title)
        val message = context.getString(R.string.upcoming_ride_message, time, date)

        val notification = createScheduledRideBuilder(context, title, message).build()

        try {
            postNotification(context, notification, scheduleNotificationId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Notification triggered on time of ride start.
     *
     * @param context
     * @param time
     * @param date
     */
    fun showRideStartingReminder(context: Context, time: String, date: String) {
        // Unlike the other reminders, this one opens the ride screen when tapped.
        val notifyIntent: Intent = TrafficCorrida.createIntent(context)

        // Uses request code 0, so it updates any matching PendingIntent created for the same
        // intent by showNotification callers.
        val activityPendingIntent =
            getActivityPendingIntent(
                context,
                notifyIntent,
                PendingIntentFlags.resolve(FLAG_UPDATE_CURRENT)
            )

        val notificationBuilder =
            createScheduledRideBuilder(
                context,
                context.getString(R.string.scheduled_ride_title),
                context.getString(R.string.ride_starting_message, time, date)
            )
                .setContentIntent(activityPendingIntent)
        // Posting failures are printed and swallowed.
        try {
            postNotification(context, notificationBuilder.build(), scheduleNotificationId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * @param context
     * @param time the time shown in the notification
     * @param date ride's date
     * @param needsToOpenUI passed on to the ride schedule screen
     */
    fun showRideScheduleAlert(
        context: Context,
        time: String, date: String, needsToOpenUI: Boolean
    ) {
        // This alert goes to the schedule screen rather than the ride screen.
        val title = context.getString(R.string.scheduled_ride_title)
        val message = context.getString(R.string.ride_schedule_alert_message, time, date)
        val builder = createScheduledRideBuilder(context, title, message)

        // The intent carries time, date, needsToOpenUI and the ride-without-driver state for the
        // schedule screen.
        RideScheduleActivity.createIntent(
            context,
            time,
            date,
            needsToOpenUI,
            RideSyncScheduler.RideWithoutDriverState.RIDE_WITHOUT_DRIVER_STATE
        ).apply {
            // Uses FLAG_CANCEL_CURRENT, so an earlier alert's tap action for the same
            // schedule-screen intent no longer works.
            builder.setContentIntent(
                getActivityPendingIntent(
                    context,
                    this,
                    PendingIntentFlags.resolve(FLAG_CANCEL_CURRENT)
                )
            )
        }

        try {
            // Posts under 342, the same slot as the scheduled-ride reminders, so an alert and a
            // reminder replace each other.
            postNotification(context, builder.build(), scheduleAlertNotificationId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
