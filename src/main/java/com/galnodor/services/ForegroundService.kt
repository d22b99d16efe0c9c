/*
 * Runs a long-lived foreground service that shows a ride-state notification and keeps a realtime
 * consumer subscribed for the current ride. Local broadcasts from the app enter through
 * actionReceiver and either send a ride status out or switch the notification and trigger a
 * subscription. Realtime callbacks come back through onRealtimeReceived and
 * onRealtimeConnectionChanged and become notifications, UI broadcasts and stored track points.
 * lastRideId, consumerActive and currentAction are shared between the receiver, the callbacks and
 * IO coroutines. onCreate registers every listener and the receiver, onStartCommand enters
 * foreground mode, and onDestroy undoes the registrations.
 */
package com.galnodor.services

import android.app.ActivityManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galnodor.MobAppsApplication
import com.galnodor.core.AppNotificationManager
import com.galnodor.core.AppState
import com.galnodor.core.ChatManager
import com.galnodor.data.RideStatus
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.data.db.models.Track
import com.galnodor.models.DriveProposal
import com.galnodor.services.realtime.RealtimeManager
import com.galnodor.ui.riderequest.RideRequestActivityBase
import com.galnodor.utils.ViewUtils
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Implements the realtime and chat listener interfaces so the singletons RealtimeManager.consumers
 * and ChatManager call back into this instance, and is its own CoroutineScope for background work.
 */
class ForegroundService : Service(),CoroutineScope,
    RealtimeManager.RealtimeListener,
    RealtimeManager.ConnectionListener,
    ChatManager.ChatListener{

    /**
     * With a SupervisorJob, one failing child coroutine does not cancel its siblings, and every
     * launch in this class runs on Dispatchers.IO.
     */
    private val serviceJob = SupervisorJob()
    override val coroutineContext = serviceJob + Dispatchers.IO

    /**
     * Resolved on first access through getDataStore; the nullable cast yields null when
     * application is null.
     */
    private val dataStore = lazy { (application as MobAppsApplication?)?.getDataStore() }

    /**
     * Ride whose consumer is subscribed or being subscribed; compared with the stored last ride id
     * to decide on resubscribing, and used to filter incoming routing keys.
     */
    private var lastRideId: String?=null
    /**
     * Set optimistically before the async subscribe finishes so repeated triggers return early;
     * cleared on failure or when no ride is loaded, and overwritten by connection changes.
     */
    private var consumerActive = false
    /**
     * Kind of notification currently shown, with an empty string for the default one; it keeps the
     * receiver from posting the same notification again on every broadcast.
     */
    private var currentAction = ""

    /**
     * Not a bound service: returning null gives binding clients no interface.
     */
    override fun onBind(intent: Intent): IBinder? {
        Log.d(TAG, "onBind: ")
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate: ")
        // Listeners are registered before the receiver, so realtime and chat callbacks can arrive
        // before any ride broadcast.
        val realtimeManager = RealtimeManager.consumers
        realtimeManager.addConnectionListener(this)
        realtimeManager.addRealtimeListener(this)
        ChatManager.addListener(this)

        // Only these three actions reach actionReceiver; the update and connection actions are
        // sent by this service, not received.
        val filter = IntentFilter().apply {
            addAction(ACTION_SEND_STATUS_RIDE)
            addAction(ACTION_NEW_RIDE_REQUEST_NAME)
            addAction(ACTION_RIDE_IN_PROGRESS_NAME)
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(actionReceiver, filter)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy: ")
        // Disconnecting runs in a coroutine, while stopping the chat and listener and receiver
        // removal below happen synchronously before super.onDestroy.
        launch {
            val realtimeManager = RealtimeManager.consumers
            realtimeManager.getConnection().disconnect()
            consumerActive = false
        }
        ChatManager.stop()
        val realtimeManager = RealtimeManager.consumers
        realtimeManager.removeConnectionListener(this)
        realtimeManager.removeRealtimeListener(this)
        ChatManager.removeListener(this)
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(actionReceiver)
        super.onDestroy()

        // After teardown, a non-null data store restarts the chat and a null one stops it.
        val sessionManager = getDataStore()
        if(sessionManager!=null){
            ChatManager.startChat(applicationContext, sessionManager)
        }else{
            ChatManager.stopChat(applicationContext)
        }
    }

    /**
     * Each start, including a redelivered one, re-enters foreground mode, which meets the
     * startForeground requirement of startForegroundService; START_REDELIVER_INTENT makes the
     * system restart the service with its last intent after a kill.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand: ")
        startForegroundMode()
        return START_REDELIVER_INTENT
    }

    companion object{
        private const val TAG = "ForegroundService"
        /**
         * These values are matched against the "type" field of incoming JSON; STATUS_KEY is both a
         * type value and a field name, as in {"type":"status","status":...}.
         */
        private const val RIDE_ACCEPTED_TYPE = "ride_accepted"
        private const val STATUS_KEY = "status"
        const val IN_DRIVE_TYPE = "IN_DRIVE"
        private const val LOCATION_TYPE = "location"

        /**
         * Reusing one id means each startForeground call replaces the single service notification.
         */
        const val NOTIFICATION_ID = 102

        /**
         * Broadcast to UI listeners, not received here.
         */
        const val ACTION_DRIVER_LOCATION_UPDATE = "DRIVER_LOCATION_UPDATE"
        const val ACTION_CONNECTION_CHANGED = "CONNECTION_CHANGED"

        const val ACTION_SEND_STATUS_RIDE = "SEND_STATUS_RIDE"
        const val ACTION_NEW_RIDE_REQUEST_NAME = "ACTION_NEW_RIDE_REQUEST"
        const val ACTION_RIDE_IN_PROGRESS_NAME = "ACTION_RIDE_IN_PROGRESS"
        const val STATUS_CANCELLED = "STATUS_CANCELLED"

        /**
         * Extra key carrying the status in ACTION_SEND_STATUS_RIDE intents.
         */
        private const val STATUS_KEY_EXTRA = "status"

        /**
         * Sends a stop request only when isRunning finds the service, so calling it while stopped
         * does nothing.
         */
        fun stopService(context: Context) {
            Log.d(TAG, "stopService:")
            if (isRunning(context)) {

                Log.d(TAG, "stopService: requesting stop!")

                val stopIntent = Intent(context, ForegroundService::class.java)
                context.stopService(stopIntent)

            }
        }

        /**
         * Scans getRunningServices for this class name; any exception is logged and the result
         * stays false.
         */
        fun isRunning(context: Context): Boolean {
            Log.d(TAG, "isRunning:")
            var isRunning = false
            try {
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (ForegroundService::class.java.name == service.service.className) {
                        isRunning = true
                        break
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            Log.d(TAG, "isRunning: $isRunning")
            return isRunning
        }

        /**
         * From Android O the service must call startForeground soon after startForegroundService,
         * which onStartCommand does through startForegroundMode.
         */
        fun startService(instance: MobAppsApplication) {
            Log.d(TAG, "startForegroundService: ")
            val intent = Intent(instance, ForegroundService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                instance.startForegroundService(intent)
            } else {
                instance.startService(intent)
            }
        }
    }

    //privates
    private fun subscribeLocationConsumer() {

        // Only an explicit false stops here; a missing store or config counts as enabled.
        val realtimeActive = getDataStore()?.getRealtimeConfig()?.isEnabled
        if(realtimeActive!=null && !realtimeActive){
            Log.d(TAG, "realTime is not enable!")
            return
        }

        val currentRide = lastRideId
        if(currentRide==null){
            Log.d(TAG, "Current Ride is null!")
            return
        }
        // Ride "abc" gives the key "abcacmeride", while the connection name and bound consumer
        // below use "abc-acmeride" with a hyphen.
        val currentRideKey = "${currentRide}acmeride"
        val realtimeManager = RealtimeManager.consumers


        // Skips only when the flag is set and the connection also reports the key bound; either
        // one alone lets the subscribe proceed.
        if(consumerActive && realtimeManager.getConnection().isConsumerBound(currentRideKey)){
            Log.d(TAG, "Consumer already on!")
            return
        }

        Log.d(TAG, "subscribeLocationConsumer:")
        // Set before launching, so a second trigger during the async connect hits the check above
        // instead of connecting twice.
        consumerActive = true
        launch {
            try {
                // The connection name comes from the ride in AppState, not from lastRideId, so the
                // two can name different rides.
                val ride = AppState.load().ride
                if (ride != null) {
                    val connection = realtimeManager.getConnection()
                    if(!connection.isConsumerBound(currentRideKey)){

                        val realTimeConf = getDataStore()?.getRealtimeConfig()
                        // With no realtime config, the two intervals become the string "null",
                        // since toString on a null receiver returns that text.
                        val config = hashMapOf(
                            "SERVER_URL_KEY" to realTimeConf?.serverUrl,
                            "CONNECTION_NAME" to "${ride.objectId}-acmeride",
                            "HEARTBEAT_INTERVAL" to realTimeConf?.heartbeatInterval.toString(),
                            "NETWORK_RECOVERY_INTERVAL" to realTimeConf?.networkRecoveryInterval.toString()
                        )
                        connection.connect(config)
                        connection.bindConsumer("${ride.objectId}-acmeride")
                        // The flag takes the subscribe result, so a refused subscription lets the
                        // next trigger retry.
                        consumerActive = connection.subscribe(currentRideKey)
                    }
                } else {
                    // Nothing was subscribed, so the next trigger tries again.
                    consumerActive = false
                }
            } catch (e: Exception) {
                consumerActive = false
                Log.d(TAG, "subscribeLocationConsumer Error:${e.message}")
                e.printStackTrace()
            }
        }

    }

    /**
     * The first call forces the lazy lookup of the application's data store.
     */
    private fun getDataStore() = dataStore.value


    //Real data state services
    private fun addTrackPoint(rideId: String,lat: Double, lng: Double) {
        Log.d(TAG, "addTrackPoint")
        try {
            val db = AppRoomDatabase.getDatabase(this)
            db.trackDao().insert(
                Track(
                    lat = lat,
                    lng = lng,
                    dateTime = Date().time,
                    tag = "driverPosition",
                    rideId = rideId,
                )
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Fire-and-forget send on IO that returns the Job. Unlike subscribing, a missing config skips
     * the send, and connect is called with just the URL and name before each message.
     */
    private fun sendRealtimeMessage(payload: JSONObject) = CoroutineScope(coroutineContext).launch {
        try {
            val realtime = getDataStore()?.getRealtimeConfig()
            if(realtime!=null && realtime.isEnabled){
                Log.d(TAG, "realTimeSend: payload info: $payload")
                val ride = AppState.load().ride
                if(ride!=null){
                    val realtimeConnection = RealtimeManager.consumers.getConnection()
                    val serverUrl = getDataStore()?.getRealtimeConfig()?.serverUrl
                    val default = hashMapOf(
                        "SERVER_URL_KEY" to serverUrl,
                        "CONNECTION_NAME" to "${ride.objectId}-acmeride",
                    )
                    realtimeConnection.connect(default).send(payload)
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "realTimeSend Fail message:${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * LocalBroadcastManager delivers to this receiver on the main thread.
     */
    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "broadcastReceiver onReceive: action:${intent?.action}")

            when (intent?.action) {
                ACTION_SEND_STATUS_RIDE -> {
                    val dataExtra = intent.extras
                    if(dataExtra!=null) {
                        // Broadcasts without a rideId are dropped. A null status makes
                        // JSONObject.put remove the key, so the payload then has no status field.
                        dataExtra.getString("rideId")?.let { idRide ->
                            val status = dataExtra.getString(STATUS_KEY_EXTRA)
                            val payload = JSONObject()
                                .put("type", STATUS_KEY)
                                .put(STATUS_KEY, status)
                                .put("rideId", idRide)
                                .put("ROUTING_KEY", "status-${idRide}acmeride")
                            Log.d(
                                TAG,
                                "send status update idRide:$idRide payload:$payload"
                            )
                            sendRealtimeMessage(payload)
                        }
                    }
                }
                ACTION_NEW_RIDE_REQUEST_NAME -> {
                    // The notification is posted only when the action changes; repeated broadcasts
                    // still reach the subscription check below.
                    if(currentAction!= ACTION_NEW_RIDE_REQUEST_NAME) {
                        currentAction = ACTION_NEW_RIDE_REQUEST_NAME
                        AppNotificationManager.showRideRequestOnService(this@ForegroundService)
                    }
                    val lastRideId = getDataStore()?.getLastRideId()
                    if(lastRideId!=null) {
                        // Resubscribes when no consumer is active or the ride changed, e.g. stored
                        // id "r2" while lastRideId is "r1".
                        if(!consumerActive || this@ForegroundService.lastRideId!=lastRideId) {
                            this@ForegroundService.lastRideId = lastRideId
                            subscribeLocationConsumer()
                        }
                    }
                }
                ACTION_RIDE_IN_PROGRESS_NAME -> {

                    // Same as the request case, with the in-progress notification.
                    if(currentAction!= ACTION_RIDE_IN_PROGRESS_NAME) {
                        currentAction = ACTION_RIDE_IN_PROGRESS_NAME
                        AppNotificationManager.showRideInProgressOnService(this@ForegroundService)
                    }
                    val lastRideId = getDataStore()?.getLastRideId()
                    if(lastRideId!=null) {
                        if(!consumerActive || this@ForegroundService.lastRideId!=lastRideId) {
                            this@ForegroundService.lastRideId = lastRideId
                            subscribeLocationConsumer()
                        }
                    }
                }
            }
        }
    }

    //Realtime
    override suspend fun onRealtimeConnectionChanged(isConnected: Boolean) {
        // The connection state is rebroadcast on the main thread under ACTION_CONNECTION_CHANGED
        // with the extra "isConnected".
        Log.d(TAG, "realTimeConnectionChanged:")
        ViewUtils.runOnMain {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(
                    Intent(ACTION_CONNECTION_CHANGED).apply {
                        putExtra("isConnected", isConnected)
                    })
        }

        // A fresh connection with no active consumer triggers a subscribe; the flag is then forced
        // to the connection state, so a disconnect clears it and the next connect subscribes
        // again.
        if (isConnected && !consumerActive) {
            subscribeLocationConsumer()
        }

        consumerActive = isConnected

    }

    override suspend fun onRealtimeReceived(routingKey: String, json: JSONObject) {
        Log.d(TAG, "onReceived key:$routingKey payload:$json")
        // Any incoming message counts as proof that the consumer is live.
        consumerActive = true
        // Ignore payloads whose routing key belongs to a different ride
        lastRideId?.let{
            if (!routingKey.contains(it)) {
                Log.d(TAG, "onReceived: payload received is from another ride!")
                return
            }
        }

        // Messages without a "type" field and messages with an unknown type are ignored.
        if(json.has("type")) {
            when (json.get("type")) {
                RIDE_ACCEPTED_TYPE -> {
                    lastRideId?.let{
                        AppNotificationManager.updateRideStatus(this, RideStatus.ACCEPTED, it)
                    }
                }
                STATUS_KEY -> {
                    if(!json.has(STATUS_KEY)){
                        return
                    }
                    val status = json.get(STATUS_KEY).toString()
                    // An in-progress status is dropped when isConnectionAllowed is true; a missing
                    // config counts as false, so the status then reaches the notification.
                    val isAllowed = getDataStore()?.getRealtimeConfig()?.isConnectionAllowed ?: false
                    if (status == RideStatus.IN_PROGRESS && isAllowed) {
                        return
                    }

                    ViewUtils.runOnMain {
                        lastRideId?.let {
                            AppNotificationManager.updateRideStatus(this, status, it)
                        }
                    }
                }
                IN_DRIVE_TYPE -> {
                    Log.d(TAG, "onReceived: IN_DRIVE")
                    ViewUtils.runOnMain {
                        val driveStarted = getDataStore()?.getDriveStarted()
                        // A request is shown when the drive has started or when the payload
                        // carries "data"; a proposal is built only from that "data".
                        if(driveStarted==true  || json.has("data")) {
                            // optString returns an empty string when "data" is absent, so a
                            // started drive without data shows nothing.
                            json.optString("data").takeIf { it.isNotEmpty() }?.let {
                                RideRequestActivityBase.sendNewInDriveProposal(
                                    this,
                                    DriveProposal.fromJson(it)
                                )
                            }
                        }
                    }
                }
                LOCATION_TYPE -> {
                    ViewUtils.runOnMain {
                        // lat, lng and rotation may arrive as JSON integers or doubles. A missing
                        // rotation is sent as 0.0, the receiver's default.
                        val lat = json.getDouble("lat")
                        val lng = json.getDouble("lng")
                        // This is always "location" here, since the branch matched on it.
                        val type = json.get("type") as String

                        LocalBroadcastManager.getInstance(this)
                            .sendBroadcast(
                                Intent(ACTION_DRIVER_LOCATION_UPDATE)
                                    .apply {
                                        putExtra("lat", lat)
                                        putExtra("lng", lng)
                                        putExtra("type", type)
                                        putExtra("rotation", json.optDouble("rotation", 0.0))
                                    })

                        // Track points are stored only while the ride status is ACCEPTED or
                        // DRIVER_ON_SITE and a ride is known.
                        lastRideId?.let{
                            val status = getDataStore()?.getRideStatus()
                            if ((status == RideStatus.ACCEPTED || status==RideStatus.DRIVER_ON_SITE)) {
                                addTrackPoint(it, lat, lng)
                            }
                        }


                    }
                }
            }
        }

    }

    //Chat
    override fun onNewMessage(message: ChatManager.ChatMessage) {
        Log.d(TAG, "onNewMessage: ")
        // Only received messages raise a notification; the user's own sent messages do not.
        if(message.direction == ChatManager.MessageDirection.RECEIVED){
            AppNotificationManager.showChatNotification(this,message.text)
        }
    }

    //Notifications
    private fun startForegroundMode() {
        // A searching notification needs an active ride with status SEARCHING, compared
        // case-insensitively; otherwise RideStatus.isInProgress decides, and every other state
        // gets the default. currentAction is set to match, so the receiver does not repost the
        // same kind.
        try {
            val state = getDataStore()
            val notification = when{
                state!=null && state.hasActiveRide() && state.getRideStatus().equals(RideStatus.SEARCHING, true)->{
                    currentAction = ACTION_NEW_RIDE_REQUEST_NAME
                    AppNotificationManager.buildSearchingDriverNotification(this)
                }
                RideStatus.isInProgress(state?.getRideStatus()) ->{
                    currentAction = ACTION_RIDE_IN_PROGRESS_NAME
                    AppNotificationManager.buildRideInProgressNotification(this)
                }
                else->{
                    currentAction = ""
                    AppNotificationManager.buildServiceDefaultNotification(this)
                }
            }
            // The foreground type argument exists only from Android Q, so older versions use the
            // two-argument startForeground.
            val serviceType = if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            }else{
                0
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, serviceType)
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }

            // Applies the same resubscribe rule as the receiver, comparing the stored id with
            // lastRideId.
            val lastRideId = getDataStore()?.getLastRideId()
            if(lastRideId!=null) {
                Log.d(TAG, "startForeground: lastRideId is valid!")
                if (!consumerActive || this.lastRideId != lastRideId) {
                    this.lastRideId = lastRideId
                    subscribeLocationConsumer()
                }
            }else{
                Log.d(TAG, "startForeground: lastRideId is null!")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "startForeground: Fail!")
            // Any failure, including startForeground throwing, stops the service instead of
            // leaving it running without a notification.
            stopSelf()
        }
    }

}
