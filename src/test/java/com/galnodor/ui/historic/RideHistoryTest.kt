/*
 * Tests RideHistoryActivity for a client with three finished rides, with one, and with none. Rides
 * are Corrida rows in rsFinished that point at the signed-in client, created before sign-in so the
 * screen's first load sees them. With several rides, the newest goes on the top card and the rest
 * into the recycler, and the card opens RideDetailsActivity with its rideId. The one-ride case
 * checks that the skeleton placeholders are removed, and the no-ride case checks the noRaceAlert
 * view.
 */
package com.galnodor.ui.historic

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.faltenreich.skeletonlayout.recyclerview.SkeletonRecyclerViewAdapter
import com.galnodor.PassengerTestSupport
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.ui.ridedetails.RideDetailsActivity
import com.galnodor.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A client with three finished rides sees the newest on the card and the other
 * two listed, and opens it in detail; a client with one ride sees it on the card, no placeholders
 * left; a client without rides sees the empty state.
 */
@RunWith(RobolectricTestRunner::class)
class RideHistoryTest {

    @get:Rule val support = PassengerTestSupport("history")

    @Test
    fun threeFinishedRidesListedAndOpenedInDetail() {
        // A Taxista that everyone can read, so the card can show the driver's name through the
        // ride's pointer.
        val driver = support.create("Taxista", JSONObject().put("nome", "Rita Rodas").put("placa", "HIS1T01")
            .put("ACL", JSONObject().put("*", JSONObject().put("read", true))))
        // Rides 1 to 3 differ in addresses and in total (10, 20, 30). Ride 3, created last, is the
        // newest and belongs on the card.
        val rides = (1..3).map { n ->
            support.create("Corrida", JSONObject()
                .put("cliente", TestBackend.pointer("Cliente", support.clientId))
                .put("taxista", TestBackend.pointer("Taxista", driver))
                .put("status", TestBackend.pointer("StatusCorrida", "rsFinished"))
                .put("placa", "HIS1T01")
                .put("enderecoOrigem", "Origem $n").put("enderecoDestino", "Destino $n")
                .put("coordenadasDestino", JSONArray().put(JSONArray().put(-23.55).put(-46.63)))
                .put("total", 10.0 * n))
        }
        support.signIn()

        // The same activity instance is queried throughout; the rides arrive asynchronously after
        // setup.
        val history = Robolectric.buildActivity(RideHistoryActivity::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.rideRecyclerView)
        // Three rides give only two rows because the newest is taken out for the card.
        waitFor("two earlier rides") { list.adapter?.itemCount?.takeIf { it == 2 } }
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.lastRideCardView).visibility)
        assertEquals("Rita Rodas", history.findViewById<TextView>(R.id.tvDriverName).text.toString())

        history.findViewById<View>(R.id.lastRideCardView).performClick()
        val opened = shadowOf(history).nextStartedActivity
        assertEquals(RideDetailsActivity::class.java.name, opened.component?.className)
        // The card's intent carries the objectId of the last created ride.
        assertEquals(rides.last(), opened.getStringExtra("rideId"))

        val details = Robolectric.buildActivity(RideDetailsActivity::class.java, opened).setup().get()
        val status = details.findViewById<TextView>(R.id.rideDetailsStatus)
        // The details load asynchronously, and an empty status means they haven't arrived yet.
        waitFor("ride details") { status.text.toString().takeIf { it.isNotEmpty() } }
        assertEquals(details.getString(R.string.ride_status_finished), status.text.toString())
        assertEquals("Destino 3", details.findViewById<TextView>(R.id.rideDetailsDestination).text.toString())
        // Ride 3's total is 30. contains is used so the currency format around the number doesn't
        // matter.
        assertTrue(details.findViewById<TextView>(R.id.rideDetailsPrice).text.contains("30"))
    }

    @Test
    fun oneFinishedRideShownOnTheCardWithoutPlaceholders() {
        // The ride has no coordinates, so the card's map keeps its place.
        support.create("Corrida", JSONObject().put("cliente", TestBackend.pointer("Cliente", support.clientId))
            .put("status", TestBackend.pointer("StatusCorrida", "rsFinished")).put("enderecoDestino", "Destino 1"))
        // This ride has no taxista and no coordinates, so the card has to render without a driver
        // or route.
        support.signIn()
        val history = Robolectric.buildActivity(RideHistoryActivity::class.java).setup().get()
        val card = history.findViewById<View>(R.id.lastRideCardView)
        waitFor("the ride on the card") { card.takeIf { it.visibility == View.VISIBLE } }
        // The skeleton layout must be switched off, and the recycler's skeleton adapter replaced,
        // even though the list itself stays empty.
        assertFalse(history.findViewById<SkeletonLayout>(R.id.skeletonHistoric).isSkeleton())
        assertFalse(history.findViewById<RecyclerView>(R.id.rideRecyclerView).adapter is SkeletonRecyclerViewAdapter)
    }

    @Test
    fun clientWithoutRidesSeesEmptyState() {
        // No Corrida rows are created, so the first load comes back empty.
        support.signIn()
        val history = Robolectric.buildActivity(RideHistoryActivity::class.java).setup().get()
        val empty = history.findViewById<View>(R.id.noRaceAlert)
        waitFor("empty state") { empty.takeIf { it.visibility == View.VISIBLE } }
        // With no rides, the card stays hidden while the empty state shows.
        assertEquals(View.GONE, history.findViewById<View>(R.id.lastRideCardView).visibility)
    }
}
