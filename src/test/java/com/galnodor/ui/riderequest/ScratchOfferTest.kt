package com.galnodor.ui.riderequest

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.models.AddressResult
import com.galnodor.models.DriveProposal
import com.galnodor.models.RealtimeConfig
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.google.android.gms.maps.model.LatLng
import com.parse.ParseUser
import com.rabbitmq.client.ConnectionFactory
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
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScratchOfferTest {
    private val app = RuntimeEnvironment.getApplication() as MobAppsApplication
    private val user = "offer" + System.currentTimeMillis()
    private lateinit var userId: String
    private lateinit var clientId: String
    private var rideId: String? = null

    @Before
    fun setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        userId = TestBackend.createUser(user, "secret123")
        val city = TestBackend.find("Cidade", JSONObject().put("nome", "São Paulo")).getJSONObject(0)
        clientId = TestBackend.create("Cliente", JSONObject().put("user", TestBackend.pointer("_User", userId))
            .put("cidade", TestBackend.pointer("Cidade", city.getString("objectId"))).put("nome", "P").put("telefone", "11999991112"))
        ParseUser.logIn(user, "secret123")
        app.dataStore.setClientId(clientId)
        app.dataStore.setPaymentMethodId("KKmNHsKvow")
        app.dataStore.saveConfig(RealtimeConfig(realTimeUrl = "amqp://guest:guest@127.0.0.1:5672"))
    }

    @After
    fun tearDown() {
        rideId?.let { TestBackend.delete("Corrida", it) }
        TestBackend.delete("Cliente", clientId); TestBackend.delete("_User", userId); TestBackend.resetParse()
    }

    @Test
    fun offer() {
        val origin = AddressResult().apply { name = "Sé"; address = "Sé"; location = LatLng(-23.5505, -46.6333) }
        val destination = AddressResult().apply { name = "Paulista"; address = "Paulista"; location = LatLng(-23.5614, -46.6559) }
        val activity = Robolectric.buildActivity(ConfirmActivity::class.java,
            RideRequestActivityBase.buildRideIntent(app, origin, destination, null, Intent())).setup().get()
        val services = activity.findViewById<RecyclerView>(R.id.serviceList)
        waitFor { (services.adapter?.itemCount ?: 0) >= 2 && services.childCount >= 2 }
        val row = (0 until services.childCount).map { services.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.serviceName).text == "Carro Oferta" }
        row.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21))
        activity.findViewById<View>(R.id.continueButton).performClick()
        activity.findViewById<View>(R.id.requestRideButton).performClick()
        waitFor { activity.findViewById<View>(R.id.searchInProgress).visibility == View.VISIBLE }
        val id = app.dataStore.currentRideId!!; rideId = id
        println("RIDE " + TestBackend.request("GET", "/classes/Corrida/$id"))

        val amqp = ConnectionFactory().apply { setUri("amqp://guest:guest@127.0.0.1:5672") }.newConnection()
        val ch = amqp.createChannel(); val q = ch.queueDeclare().queue; ch.queueBind(q, "amq.topic", "${id}rotacar")
        val got = LinkedBlockingQueue<String>()
        ch.basicConsume(q, true, { _, d -> got.add(String(d.body)) }, { _ -> })

        val proposal = TestBackend.request("POST", "/functions/standInDriverProposal", JSONObject().put("rideId", id).put("price", 15)).getJSONObject("result")
        RideRequestActivityBase.startRideRequest(activity, DriveProposal.fromPayload(proposal.toString()))
        val list = activity.findViewById<RecyclerView>(R.id.inDriveProposals)
        waitFor { list.visibility == View.VISIBLE && list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.acceptButton).performClick()
        var msg: String? = null
        waitFor { msg = got.poll(100, TimeUnit.MILLISECONDS); msg != null }
        println("MSG $msg")
        amqp.close()
        TestBackend.request("POST", "/functions/standInDriverAccept", JSONObject().put("rideId", id))
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("racingAccepted"))
        var next: Intent? = null
        waitFor { next = shadowOf(activity).nextStartedActivity; next?.component?.className == TrafficCorrida::class.java.name }
        assertEquals(id, next!!.getStringExtra("idCorrida"))
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100)
        }
    }
}
