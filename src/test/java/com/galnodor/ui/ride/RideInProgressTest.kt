/*
 * Drives TrafficCorrida in Robolectric against the test backend and a RabbitMQ broker on the local
 * machine. The ride is seeded and the session marked active before the activity is built. Each
 * later phase is pushed in one of two ways: by publishing on the ride's topic, or by changing the
 * status on the server and then calling refreshPresenter. Every step waits for the view or dialog
 * that the previous push should produce. So the consumer must be bound before any publish, and the
 * server status must change before the refresh that reads it.
 */
package com.galnodor.ui.ride

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.galnodor.PassengerTestSupport
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.data.RideStatus
import com.galnodor.models.CountryConfig
import com.galnodor.services.ForegroundService
import com.galnodor.services.realtime.RealtimeManager
import com.galnodor.ui.ride.rating.RatingActivity
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.waitFor
import com.google.gson.Gson
import com.rabbitmq.client.ConnectionFactory
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * A ride a driver took is followed on TrafficCorrida. The driver's position and
 * arrival come by realtime (RabbitMQ, through ForegroundService); the ride's confirmation code is
 * shown until boarding; the start and the end of the ride come from the server by the screen's
 * polling; the end opens the rating of that ride.
 */
@RunWith(RobolectricTestRunner::class)
class RideInProgressTest {

    @get:Rule val support = PassengerTestSupport("ride")

    /**
     * Moves the ride's status on the server through a backend function that acts for the driver.
     * The screen only learns of it through a refresh or a realtime message.
     */
    private fun driverSide(rideId: String, status: String) {
        TestBackend.request("POST", "/functions/standInDriverStatus", JSONObject().put("rideId", rideId).put("status", status))
    }

    /**
     * Sends one JSON message to the amq.topic exchange with the routing key rideId followed by
     * "acmeride", the key the service's consumer is checked for. Each call opens a fresh
     * connection, and use closes it.
     */
    private fun publish(rideId: String, message: JSONObject) {
        ConnectionFactory().apply { setUri("amqp://127.0.0.1:5672") }.newConnection().use { connection ->
            connection.createChannel().basicPublish("amq.topic", "${rideId}acmeride", null, message.toString().toByteArray())
        }
    }

    @Test
    fun rideIsFollowedFromArrivalToRating() {
        // The ride is seeded with the driver already on the way, one pickup GeoPoint, one
        // destination pair and the pin code "4821" that the confirmation card must show.
        val rideId = support.ride(RideStatus.DRIVER_ON_THE_WAY, "KKmNHsKvow", JSONObject()
            .put("localOrigem", JSONObject().put("__type", "GeoPoint").put("latitude", -23.5610).put("longitude", -46.6560))
            .put("coordenadasDestino", JSONArray().put(JSONArray().put(-23.5700).put(-46.6400)))
            .put("valorEstimado", "21.40").put("pinCode", "4821"))
        support.signIn()
        // Marks this ride as the current and active one, with the same status the server holds,
        // before the activity is built.
        support.app.sessionManager.apply {
            setCurrentRideId(rideId)
            setRideStatus(RideStatus.DRIVER_ON_THE_WAY)
            setRideActive(true)
        }

        val activity = Robolectric.buildActivity(TrafficCorrida::class.java, TrafficCorrida.createRaceIntent(support.app, rideId))
            .setup().get()
        // Waits until the driver's name has loaded into the card; the plate is checked only after
        // that.
        waitFor("the driver") { activity.findViewById<TextView>(R.id.driverNameText).text.takeIf { it == "Motorista" } }
        assertEquals("ABC1D23", activity.findViewById<TextView>(R.id.car_plate_text).text.toString())
        // Until boarding the passenger is shown the ride's confirmation code; its button closes it.
        val card = waitFor("the confirmation code") { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<View>(R.id.pinCodeText) != null } }
        assertEquals("4821", card.findViewById<TextView>(R.id.pinCodeText).text.toString())
        card.findViewById<View>(R.id.button_confirm).performClick()
        // The card must be dismissed as soon as its button is clicked, with no waiting.
        assertFalse(card.isShowing)

        // The realtime channel: the service subscribes to the ride, the driver's app publishes.
        val service = Robolectric.buildService(ForegroundService::class.java).create().startCommand(0, 1).get()
        // Nothing may be published before the consumer for this ride's key is bound: a topic
        // exchange drops a message that no queue is bound for.
        waitFor("the realtime subscription") { RealtimeManager.connection().isConsumerBound("${rideId}acmeride").takeIf { it } }
        // A location update near the pickup. The only check is that the estimate text now shows a
        // distance in km.
        publish(rideId, JSONObject().put("type", "location").put("lat", -23.5590).put("lng", -46.6600).put("rotation", 90.5))
        val estimate = activity.findViewById<TextView>(R.id.timeEstimated)
        waitFor("the driver's distance") { estimate.text.takeIf { it.contains("km") } }

        // The server status is set to arrived before the realtime status message is sent, so the
        // two agree when the screen reacts.
        driverSide(rideId, RideStatus.DRIVER_ARRIVED)
        publish(rideId, JSONObject().put("type", "status").put("status", RideStatus.DRIVER_ARRIVED))
        // The driver-on-site dialog is picked out by its title, the raceEnded string, and only
        // while it is showing.
        val title = activity.getString(R.string.raceEnded)
        val waiting = waitFor("the driver-on-site dialog") {
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && shadowOf(it).title == title }
        }
        waiting.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()

        driverSide(rideId, RideStatus.STARTED)
        // The start comes by polling and not by realtime: refreshPresenter makes the screen read
        // the new status, and boarding hides the bottom sheet.
        activity.refreshPresenter()
        waitFor("boarding") { activity.findViewById<View>(R.id.bottomSheetLayout).takeIf { it.visibility == View.GONE } }

        driverSide(rideId, RideStatus.FINISHED)
        activity.refreshPresenter()
        // A FINISHED status makes the screen start RatingActivity, with the ride id passed as
        // idCorrida.
        val rating = waitFor("the rating screen") { shadowOf(activity).nextStartedActivity }
        assertEquals(RatingActivity::class.java.name, rating.component?.className)
        assertEquals(rideId, rating.getStringExtra("idCorrida"))
        // The service was built outside the activity's lifecycle, so it is destroyed by hand.
        service.onDestroy()
    }

    @Test
    fun carColourOutsideTheKnownOnesShowsAsNotIdentified() {
        // A driver whose cor_carro is a colour the app does not recognise. The ACL gives read
        // access to everyone, so the passenger can load the driver.
        val driver = support.create("Taxista", JSONObject().put("nome", "Rui Rodas").put("placa", "COR1A23")
            .put("modeloMoto", "Hatch").put("cor_carro", "Prata metálico").put("ACL", JSONObject().put("*", JSONObject().put("read", true))))
        // The ride links the signed-in client to that driver, with status ACCEPTED.
        val rideId = support.create("Corrida", JSONObject().put("cliente", TestBackend.pointer("Cliente", support.clientId))
            .put("taxista", TestBackend.pointer("Taxista", driver)).put("status", TestBackend.pointer("StatusCorrida", RideStatus.ACCEPTED)))
        support.signIn()
        // A passenger whose country does not speak Brazilian Portuguese sees the colour translated.
        support.app.sessionManager.saveCountryConfig(Gson().fromJson("""{"languageTag": "en-US"}""", CountryConfig::class.java))
        val activity = Robolectric.buildActivity(TrafficCorrida::class.java, TrafficCorrida.createRaceIntent(support.app, rideId)).setup().get()
        // The car line is the model, a dash, then the colour; an unknown colour shows the
        // notIdentified string in the passenger's language.
        val car = waitFor("the car") { activity.findViewById<TextView>(R.id.carModelText).text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("Hatch - " + activity.getString(R.string.notIdentified), car)
    }
}
