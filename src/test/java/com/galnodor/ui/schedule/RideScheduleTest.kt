/*
 * Runs RideScheduleActivity against the test backend with two CorridaAgendada rows. One was
 * offered by a driver and is due now; the other is waiting, three days ahead. The pager first
 * shows the offers list. Accepting there is checked on the server and through the notification it
 * posts. The pager then moves to the booked list, where the later booking is cancelled and the
 * accepted one started. Each step waits for the server status or the list count before the next,
 * and the Corrida created by starting is deleted at the end.
 */
package com.galnodor.ui.schedule

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galnodor.PassengerTestSupport
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.row
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.DateFormat
import java.util.Date

/**
 * Of two booked rides, the one a driver offered to take is accepted on the
 * offers tab (its reminder tells of the coming ride) and started from the booked tab; the other
 * is cancelled there.
 */
@RunWith(RobolectricTestRunner::class)
class RideScheduleTest {

    @get:Rule val support = PassengerTestSupport("schedule")

    /**
     * Creates a booking for the client from a fixed origin, due inDays whole days of 86_400_000 ms
     * from now; for example, 3 gives now plus 259,200,000 ms. The taxista pointer is added only
     * when a driver is given.
     */
    private fun booking(destination: String, status: String, driver: String?, inDays: Int) =
        support.create("CorridaAgendada", JSONObject()
            .put("cliente", TestBackend.pointer("Cliente", support.clientId))
            .put("originText", "Rua Augusta, 500").put("destinyText", destination)
            .put("originCoordinates", JSONArray().put(-23.5534).put(-46.6543))
            .put("destinyCoordinates", JSONArray().put(-23.6261).put(-46.6564))
            .put("estimatedPrice", 42.0)
            .put("whenToCallRaceMs", System.currentTimeMillis() + inDays * 86_400_000L)
            .put("status", status)
            .apply { driver?.let { put("taxista", TestBackend.pointer("Taxista", it)) } })

    /**
     * Reads a booking's status string directly from the server.
     */
    private fun status(id: String) = TestBackend.request("GET", "/classes/CorridaAgendada/$id").getString("status")

    /** The row's button, pressed, then the confirm button of the dialog it opens. */
    private fun pressAndConfirm(list: RecyclerView, row: Int, button: Int) {
        // The accept button and the cancel button each open a confirmation dialog. Its
        // btn_positive is clicked at once, so that dialog must be the latest one shown.
        list.row(row).itemView.findViewById<ImageButton>(button).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
    }

    @Test
    fun offerAcceptedAndStartedOtherBookingCancelled() {
        // A driver record that every user may read, attached to the offered booking.
        val driver = support.create("Taxista", JSONObject().put("nome", "Otto Oferta").put("placa", "SCH1D01")
            .put("ACL", JSONObject().put("*", JSONObject().put("read", true))))
        // Due now: the reminder job of the accepted offer runs at once.
        val offered = booking("Aeroporto", "offered", driver, 0)
        // Three days ahead, so it sorts after the offer in the booked list.
        val waiting = booking("Estação da Luz", "scheduled", null, 3)
        support.signIn()

        // Made visible so the pager's pages are laid out and findViewById can reach their lists.
        val screen = Robolectric.buildActivity(RideScheduleActivity::class.java).setup().visible().get()
        val pager = waitFor("tabs") { screen.findViewById<ViewPager2>(R.id.viewPager).takeIf { it.adapter != null } }

        val offers = waitFor("offer listed") {
            // The offers list must hold just the offered booking; the waiting one does not appear
            // there.
            screen.findViewById<RecyclerView>(R.id.rvScheduleRides)?.takeIf { it.adapter?.itemCount == 1 }
        }
        pressAndConfirm(offers, 0, R.id.imageButtonAcceptRide)
        waitFor("offer accepted") { status(offered).takeIf { it == "accepted" } }
        // The expected text is built from the stored due time with the device's short time and
        // date formats, in the order the string resource takes them.
        val due = Date(TestBackend.request("GET", "/classes/CorridaAgendada/$offered").getLong("whenToCallRaceMs"))
        val reminder = screen.getString(R.string.ride_starting_message,
            DateFormat.getTimeInstance(DateFormat.SHORT).format(due), DateFormat.getDateInstance(DateFormat.SHORT).format(due))
        waitFor("the reminder of the coming ride") {
            // Matches any posted notification whose text equals that message exactly.
            shadowOf(screen.getSystemService(NotificationManager::class.java)).allNotifications
                .firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == reminder }
        }

        // The second page holds the booked rides.
        pager.currentItem = 1
        val booked = waitFor("both bookings listed") {
            screen.findViewById<RecyclerView>(R.id.rvBookedRides)?.takeIf { it.adapter?.itemCount == 2 }
        }
        // Bookings come by date: the accepted offer first, then the one still waiting.
        pressAndConfirm(booked, 1, R.id.ib_cancel)
        waitFor("booking cancelled") { status(waiting).takeIf { it == "canceled" } }

        // The cancelled booking must leave the list before the accepted one, now alone at row 0,
        // is started.
        waitFor("list without the cancelled booking") { booked.adapter?.itemCount?.takeIf { it == 1 } }
        booked.row(0).itemView.findViewById<ImageButton>(R.id.ib_start).performClick()
        val rideScreen = waitFor("ride screen") { shadowOf(screen).nextStartedActivity }
        assertEquals(TrafficCorrida::class.java.name, rideScreen.component?.className)
        // Starting the booking links it to a Corrida, and that ride's id must be the one
        // TrafficCorrida opens with.
        val rideId = TestBackend.request("GET", "/classes/CorridaAgendada/$offered").getJSONObject("corrida").getString("objectId")
        assertEquals(rideId, rideScreen.getStringExtra("idCorrida"))
        // The ride created by starting is deleted by hand once the checks pass.
        TestBackend.delete("Corrida", rideId)
    }
}
