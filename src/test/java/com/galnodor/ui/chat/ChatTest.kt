/*
 * Runs the passenger chat end to end under Robolectric against the test backend. A ride in
 * DRIVER_ON_THE_WAY is created when the test class is built, and the session is pointed at it
 * before each test. The chat intent from the ride screen is replayed into a ChatActivity built by
 * hand. The passenger sends through the activity's widgets, and the driver's messages are posted
 * to the backend's sendChatMessage function. Every step waits for the adapter to reach an exact
 * item count, so the steps only work in this order, each adding one row. After each test the chat
 * is stopped.
 */
package com.galnodor.ui.chat

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.galnodor.PassengerTestSupport
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.core.ChatManager
import com.galnodor.data.RideStatus
import com.galnodor.row
import com.galnodor.ui.adapter.ChatAdapter
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.utils.AudioFileUtils
import com.galnodor.waitFor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * During a ride with the stand-in driver the passenger opens the chat from the ride
 * screen, and the passenger and the driver (the backend's driver side) exchange two text messages
 * and two voice messages, and the driver's voice message plays back.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @get:Rule val support = PassengerTestSupport("chat")
    private val app = support.app
    private val rideId = support.ride(RideStatus.DRIVER_ON_THE_WAY, "KKmNHsKvow")
        .also { support.removeAfter("ChatMessage", JSONObject().put("rideId", it)) }

    @Before
    fun signIn() {
        // Signing in has to come first. The session's ride fields are then set on top of the
        // signed-in session, so the ride screen and the chat both treat this ride as the current
        // one.
        support.signIn()
        app.sessionManager.apply {
            setCurrentRideId(rideId)
            setRideStatus(RideStatus.DRIVER_ON_THE_WAY)
            setRideActive(true)
        }
    }

    /**
     * Stops the chat for the app after every test, so a chat started here doesn't carry into the
     * next test in the same process.
     */
    @After
    fun stopChat() = ChatManager.stopChat(app)

    /**
     * Posts as the driver: fromDriver=true and this test's rideId are added to the given fields.
     * The backend's JSON reply is returned, and the voice step reads result.id from it.
     */
    private fun driverSends(fields: JSONObject) = TestBackend.request("POST", "/functions/sendChatMessage",
        fields.put("rideId", rideId).put("fromDriver", true))

    /**
     * Builds a one-pointer event at (10, 10) in the view's own coordinates, with down time and
     * event time both now, and hands it straight to the view. The record button's touch handling
     * sees it with no hit-testing through the window.
     */
    private fun touch(view: View, action: Int) =
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10f, 10f, 0))

    @Test
    fun textAndVoiceMessagesWithTheDriver() {
        // RECORD_AUDIO is granted before any screen starts, so pressing the record button later
        // runs with the microphone permission in place.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The ride screen's chat button opens the chat with the driver the screen loaded.
        val ride = Robolectric.buildActivity(TrafficCorrida::class.java, TrafficCorrida.createRaceIntent(app, rideId)).setup().get()
        // The ride screen loads its driver asynchronously. Waiting until the name reads
        // "Motorista" makes sure the click below carries that name in the "nome" extra.
        waitFor("the driver") { ride.findViewById<TextView>(R.id.driverNameText).text.takeIf { it == "Motorista" } }
        ride.findViewById<View>(R.id.bottomCard).performClick()
        // The chat activity isn't launched by Robolectric. The intent the ride screen asked for is
        // taken from the shadow and replayed, which also lets the test check its target class and
        // extra.
        val intent = shadowOf(ride).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component?.className)
        assertEquals("Motorista", intent.getStringExtra("nome"))
        val controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.chatMessagesRecyclerView)
        // A lambda, so every call reads the adapter as it is now; a list with no adapter yet
        // counts as 0.
        val count = { (list.adapter?.itemCount ?: 0) }
        // Queries the backend again on each call; the later index checks (0, then 2) rely on rows
        // coming back in sending order.
        val rows = { TestBackend.find("ChatMessage", JSONObject().put("rideId", rideId)) }

        // Text from the passenger, then the driver's answer arriving while the chat is open.
        activity.findViewById<EditText>(R.id.messageInput).setText("Estou na portaria")
        activity.findViewById<View>(R.id.btSend).performClick()
        // waitFor polls until its block returns non-null, so takeIf turns "exactly one row" into
        // that signal.
        waitFor("sent text") { count().takeIf { it == 1 } }
        assertEquals("Estou na portaria", rows().getJSONObject(0).getString("text"))
        driverSends(JSONObject().put("text", "Chego em 2 minutos"))
        waitFor("driver's text") { count().takeIf { it == 2 } }
        // Within the same minute only the later message shows the time.
        assertEquals(View.GONE, list.row(0).itemView.findViewById<View>(R.id.tv_time).visibility)
        // A row that showed the passenger's message keeps the driver's time on the driver's side.
        val chat = list.adapter as ChatAdapter
        // One fresh holder is bound to position 0 (the passenger's) and then to position 1 (the
        // driver's), the way a recycled row is rebound. The check below then reads 0 for
        // ALIGN_PARENT_RIGHT, meaning the rule set for the passenger's side was cleared.
        val reused = chat.onCreateViewHolder(list, 0).also { chat.onBindViewHolder(it, 0); chat.onBindViewHolder(it, 1) }
        assertEquals(0, (reused.binding.tvTime.layoutParams as RelativeLayout.LayoutParams).getRule(RelativeLayout.ALIGN_PARENT_RIGHT))

        // Voice message: press and hold the record button (the recorder's file stands in for the
        // microphone), release after more than a second.
        val record = activity.findViewById<View>(R.id.recordButton)
        // The record button only shows while the text box is empty, and sending cleared it.
        assertEquals(View.VISIBLE, record.visibility)
        touch(record, MotionEvent.ACTION_DOWN)
        // The file is written between press and release, at the name in the external cache dir
        // that the release reads. It holds 2048 bytes cycling through 0..96.
        File(activity.externalCacheDir, "chat_record.m4a").writeBytes(ByteArray(2048) { (it % 97).toByte() })
        // Real time has to pass because the press duration comes from the clock; 1200 ms clears
        // the one-second minimum by 200 ms.
        Thread.sleep(1200)
        touch(record, MotionEvent.ACTION_UP)
        waitFor("sent voice") { count().takeIf { it == 3 } }
        // Index 2 is the third message, after the two texts; it must carry an audio field rather
        // than text.
        assertTrue(rows().getJSONObject(2).has("audio"))
        // A press taken away from the button throws the recording away.
        touch(record, MotionEvent.ACTION_DOWN)
        // ACTION_CANCEL ends the press without an UP, so nothing is sent and the row count stays
        // at 3.
        touch(record, MotionEvent.ACTION_CANCEL)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recordingIndicator).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btSend).visibility)

        // The driver's voice message arrives, is downloaded and plays.
        val id = driverSends(JSONObject().put("audio", Base64.encodeToString(ByteArray(1024) { it.toByte() }, Base64.NO_WRAP))
            .put("duration", 1500)).getJSONObject("result").getString("id")
        // The driver's audio is 1024 bytes (0..1023 each truncated to a byte), Base64-encoded
        // without line breaks and sent with a duration of 1500 ms. The reply's id names the file
        // the app downloads.
        waitFor("driver's voice") { count().takeIf { it == 4 } }
        val holder = list.row(3) as ChatAdapter.ChatViewHolder
        // The adapter saves the download as chat_<id>.m4a in the external cache dir. Waiting for
        // exactly 1024 bytes, not just for the file to exist, ensures the whole payload has been
        // decoded and written.
        val audio = waitFor("downloaded voice") { File(activity.externalCacheDir, "chat_$id.m4a").takeIf { it.length() == 1024L } }
        // A duration of 1500 ms shows as "00:01": whole seconds only, and the half second is
        // dropped.
        waitFor("voice duration") { holder.binding.audioPlayer.tvAudioTime.text.takeIf { it == "00:01" } }
        // Robolectric's ShadowMediaPlayer needs media info registered for a data source before it
        // can prepare it. This gives the downloaded path a 1500 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.absolutePath), ShadowMediaPlayer.MediaInfo(1500, 0))
        holder.binding.audioPlayer.btnPlayAudio.performClick()
        // Idling the main looper runs the playback work the click posted. Only then has the play
        // button switched to the ic_mic_off drawable.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.drawable.ic_mic_off, shadowOf(holder.binding.audioPlayer.btnPlayAudio.drawable).createdFromResId)
        // The activity is taken through pause, stop and destroy, so its player and listeners are
        // released before the last check.
        controller.pause().stop().destroy()

        // Voice data that is not Base64 leaves no file behind.
        val broken = File(activity.externalCacheDir, "chat_broken.m4a")
        // Called directly on the utility: input that isn't valid Base64 must leave no file behind,
        // not even an empty one.
        AudioFileUtils.saveBase64Audio("not base64!", broken)
        assertFalse(broken.exists())
    }
}
