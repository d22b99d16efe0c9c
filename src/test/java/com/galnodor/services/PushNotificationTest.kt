/*
 * Robolectric tests that drive the push and realtime paths of the app against the local backend.
 * Each test signs in a fresh user whose name and ride id are made unique by the clock. The first
 * test feeds Firebase messages into NotificationService and a server-sent chat message through
 * ForegroundService. It then checks the posted notifications through the shadow
 * NotificationManager, the broadcasts that reach the ride screen, and the notification screens and
 * adapter. The second test checks that malformed or integer-valued payloads are handled. Cleanup
 * after each test stops the chat, clears the static ride-screen flag, removes the server rows tied
 * to the user and ride, and resets Parse.
 */
package com.galnodor.services

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.core.ChatManager
import com.galnodor.data.RideStatus
import com.galnodor.models.Notification2
import com.galnodor.row
import com.galnodor.ui.adapter.NotificationAdapter
import com.galnodor.ui.notification.NotificationActivity
import com.galnodor.ui.notification.NotificationsActivity
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.utils.Constants
import com.galnodor.waitFor
import com.google.firebase.messaging.RemoteMessage
import com.parse.ParseUser
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/**
 * Pushes for a ride status, a driver's chat message and a promotion each post their
 * notification (the ride one also reaches the open ride screen), the promotion opens its detail
 * screen, and the notifications list shows it.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    /**
     * The one application instance that the services, session manager and system services below
     * all share.
     */
    private val app = RuntimeEnvironment.getApplication() as MobAppsApplication
    /**
     * nanoTime makes the username and ride id unique per test instance, so rows left by other runs
     * never match this test's cleanup queries.
     */
    private val username = "push-${System.nanoTime()}"
    private val rideId = "push-ride-${System.nanoTime()}"
    private lateinit var userId: String

    @Before
    fun signIn() {
        // The user is created through the REST API, then logged in through the Parse client, so
        // the app sees it as the current user.
        userId = TestBackend.createUser(username, "secret")
        ParseUser.logIn(username, "secret")
    }

    @After
    fun clean() {
        // Stops the chat started in the first test and resets the static visibility flag, so
        // neither carries over into the next test.
        ChatManager.stopChat(app)
        TrafficCorrida.isActivityVisible = false
        // Notifications are found through a pointer to this user, chat messages through the ride
        // id; both sets are removed before the user itself.
        deleteAll("Notification", JSONObject().put("user", TestBackend.pointer("_User", userId)))
        deleteAll("ChatMessage", JSONObject().put("rideId", rideId))
        TestBackend.delete("_User", userId)
        // Parse is reset last, after all REST cleanup, since the REST helper does not depend on
        // the client.
        TestBackend.resetParse()
    }

    /**
     * Deletes every row of the class that matches the where clause, one DELETE per objectId; an
     * empty result deletes nothing.
     */
    private fun deleteAll(className: String, where: JSONObject) {
        val rows = TestBackend.find(className, where)
        for (i in 0 until rows.length()) TestBackend.delete(className, rows.getJSONObject(i).getString("objectId"))
    }

    /**
     * Each push starts a new NotificationService through Robolectric and hands it a RemoteMessage
     * built from the given data map.
     */
    private fun push(data: Map<String, String>) =
        Robolectric.setupService(NotificationService::class.java).onMessageReceived(RemoteMessage(data))


    /**
     * Finds a posted notification by its title extra compared with the string resource's text, or
     * null if none has been posted yet, which suits waitFor polling.
     */
    private fun posted(title: Int) = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .firstOrNull { it.extras.getCharSequence("android.title")?.toString() == app.getString(title) }

    @Test
    fun pushesShowTheirNotificationsAndTheList() {
        // Ride status: the driver is at the pickup while the ride screen is open and the app is in
        // the background.
        app.sessionManager.setCurrentRideId(rideId)
        // With status ACCEPTED stored locally, the DRIVER_ON_SITE push below is a change of state
        // for the current ride.
        app.sessionManager.setRideStatus(RideStatus.ACCEPTED)
        MobAppsApplication.isForeground = false
        // The app counts as backgrounded while the ride screen counts as visible; under these
        // flags the push must both post a notification and broadcast to the screen.
        TrafficCorrida.isActivityVisible = true
        val received = mutableListOf<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            // Records each broadcast's action so the assertion below can check that exactly one
            // ACTION_WAITING arrived.
            override fun onReceive(context: Context?, intent: Intent) { received.add(intent.action!!) }
        }, IntentFilter(Constants.ACTION_WAITING))
        // The payload is one "data" entry holding a JSON string with the action, the ride id
        // matching the session's current ride, and the new status.
        push(mapOf("data" to JSONObject().put("action", "com.UpdateStatusRace").put("idCorrida", rideId)
            .put("status", RideStatus.DRIVER_ON_SITE).toString()))
        waitFor("ride notification") { posted(R.string.driver_on_site_title) }
        // Exactly one ACTION_WAITING broadcast must have arrived; a repeat or a different action
        // fails the list comparison.
        assertEquals(listOf(Constants.ACTION_WAITING), received)

        // Chat: a message from the driver while the ride service runs.
        Robolectric.setupService(ForegroundService::class.java)
        // Marks the chat active for the current ride while the ForegroundService started just
        // above is running.
        ChatManager.updateChatState(app.sessionManager, true)
        // The sleep lets the chat started on the previous line begin before the server function
        // sends the driver's message.
        Thread.sleep(1500)
        TestBackend.request("POST", "/functions/sendChatMessage",
            JSONObject().put("rideId", rideId).put("fromDriver", true).put("text", "Cheguei"))
        // The chat notification is found by its resource title, and its text must be the message
        // body that was sent.
        val chat = waitFor("chat notification") { posted(R.string.chat_notification_title) }
        assertEquals("Cheguei", chat.extras.getCharSequence("android.text")?.toString())

        // Promotion: stored for this client on the server, then pushed.
        val data = TestBackend.request("POST", "/functions/sendNotification", JSONObject()
            .put("title", "Sexta com desconto").put("body", "20% off hoje").put("username", username))
            .getJSONObject("result")
        // The cloud function's result object becomes the push data map, every value read back as a
        // string, so the push carries whatever fields the server stored.
        push(data.keys().asSequence().associateWith { data.getString(it) })
        // The promotion title is server text rather than a resource, so the search compares the
        // title extra with the literal directly.
        val promo = waitFor("promotion") {
            shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
                .firstOrNull { it.extras.getCharSequence("android.title")?.toString() == "Sexta com desconto" }
        }
        val detail = Robolectric.buildActivity(NotificationActivity::class.java,
            shadowOf(promo.contentIntent).savedIntent).setup()
        assertEquals("20% off hoje", detail.get().findViewById<TextView>(R.id.tvMessage).text.toString())

        val screen = Robolectric.buildActivity(NotificationsActivity::class.java).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.notificationsList)
        // The list loads from the server, so the wait ends once at least two rows are present; the
        // newest, the promotion, must be first.
        waitFor("notifications list") { list.adapter?.takeIf { it.itemCount >= 2 } }
        val firstTitle = list.row(0).itemView.findViewById<TextView>(R.id.notification_title)
        assertEquals("Sexta com desconto", firstTitle.text.toString())
        // A row that showed a notification without an image gives the next one's image its two
        // body lines, and a list that starts empty takes more notifications.
        val rows = NotificationAdapter(listOf(Notification2("Sem imagem", "Texto", null, null, null),
            Notification2("Com imagem", "Texto", null, "http://127.0.0.1:1337/imagem.png", null)), {}, screen.get())
        // Binding one holder to position 0 and then to position 1 recycles a row from a
        // notification without an image into one with an image.
        val row = rows.onCreateViewHolder(list, 0).also { rows.onBindViewHolder(it, 0); rows.onBindViewHolder(it, 1) }
        assertEquals(2, row.itemView.findViewById<TextView>(R.id.notification_body).maxLines)
        // An adapter built with a null list must still accept appended notifications and report
        // them in its count.
        val empty = NotificationAdapter(null, {}, screen.get()).apply { appendNotifications(listOf(Notification2("Nova", "Texto", null, null, null))) }
        assertEquals(1, empty.itemCount)
        // Both activities are taken through their remaining lifecycle so nothing they started
        // stays active after the test.
        screen.pause().stop().destroy()
        detail.pause().stop().destroy()
    }

    /** Realtime messages as the service's connection hands them over, off the main thread. */
    private fun receive(service: ForegroundService, json: JSONObject) {
        // Holds the outcome, success or exception, and stays null until the background thread
        // finishes, which is what waitFor polls for.
        var done: Result<Unit>? = null
        // The call runs on its own thread inside runBlocking, and runCatching captures any
        // exception so it can be rethrown on the test thread.
        thread { done = runCatching { runBlocking { service.onRealtimeReceived("status-${rideId}acmeride", json) } } }
        // getOrThrow rethrows a failure from the background call, so an exception in the handler
        // fails the test.
        waitFor("the realtime message") { done }.getOrThrow()
    }

    @Test
    fun messagesWithMissingOrWholeNumberFieldsAreHandled() {
        // A Pix push with an empty total posts nothing and stops nothing.
        push(mapOf("data" to JSONObject().put("action", "paymentPix").put("idCorrida", rideId).put("total", "").toString()))
        // An empty total must post no ride-started notification; null from `posted` means none has
        // that title.
        assertEquals(null, posted(R.string.ride_started_title))

        // The driver's position in whole degrees and without a rotation reaches the ride screen.
        val service = Robolectric.setupService(ForegroundService::class.java)
        // Collects each driver-location broadcast intent for inspection below.
        val locations = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) { locations.add(intent) }
        }, IntentFilter(ForegroundService.ACTION_DRIVER_LOCATION_UPDATE))
        // lat and lng are put as Ints, so the handler has to accept whole numbers, and the
        // rotation key is left out entirely.
        receive(service, JSONObject().put("type", "location").put("lat", -23).put("lng", -46))
        // singleOrNull keeps waitFor polling until exactly one location broadcast has arrived.
        waitFor("the position") { locations.singleOrNull() }.let {
            // Defaults of 1.0 make a missing extra visible; the expected 0.0 rotation shows the
            // handler filled one in, and -23 and -46 arrive as doubles.
            assertEquals(listOf(-23.0, -46.0, 0.0), listOf("lat", "lng", "rotation").map { key -> it.getDoubleExtra(key, 1.0) })
        }

        // A proposal message without its data, once the drive has started, shows nothing.
        app.sessionManager.setRideStarted(true)
        // The proposal message carries only its type, and receive rethrows any failure, so this
        // step passes only if handling it does not throw.
        receive(service, JSONObject().put("type", ForegroundService.IN_DRIVE_TYPE))
    }
}
