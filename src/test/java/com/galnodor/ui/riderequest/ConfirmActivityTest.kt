/*
 * Runs ConfirmActivity in Robolectric against the test backend. Before each test the client is
 * placed in the São Paulo city and a payment method is set; after each test the route database is
 * wiped. openRequest builds the request intent and waits until the real service adapter lists
 * prices. The tests then move the main looper's clock past the wait between requests, press
 * continue and request, and read back what the server saved. Acceptance is made of a backend call
 * plus the local broadcast the screen listens for. The last test drives the offers adapter and the
 * services adapter directly, without the activity.
 */
package com.galnodor.ui.riderequest

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.PassengerTestSupport
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.data.RideStatus
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.models.AddressResult
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.waitFor
import android.view.ContextThemeWrapper
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.galnodor.models.DriveProposal
import com.galnodor.models.DriverModel
import com.galnodor.models.ProposalAction
import com.galnodor.models.ProposalDriver
import com.galnodor.models.UserRole
import com.galnodor.row
import com.galnodor.ui.adapter.InDriverAdapter
import com.galnodor.ui.adapter.ServiceAdapter
import com.google.android.gms.maps.model.LatLng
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
import org.robolectric.shadows.ShadowAlertDialog

/**
 * From an origin and a destination, the city's services are priced by the fare
 * estimate, the ride is requested (saved on the server, waiting for a driver), and once the
 * stand-in driver accepts it the screen opens the ride in TrafficCorrida.
 */
@RunWith(RobolectricTestRunner::class)
class ConfirmActivityTest {

    /**
     * app and clientId below are read from this rule when the test instance is built.
     */
    @get:Rule val support = PassengerTestSupport("request")
    private val app = support.app
    private val clientId = support.clientId

    @Before
    fun setUp() {
        // Takes the first city named São Paulo; getJSONObject(0) throws, and the setup fails, if
        // the backend has none.
        val city = TestBackend.find("Cidade", JSONObject().put("nome", "São Paulo")).getJSONObject(0)
        support.updateClient(JSONObject().put("cidade", TestBackend.pointer("Cidade", city.getString("objectId"))))
        // Hands removeAfter the query for this client's rides, which includes the rides the tests
        // create.
        support.removeAfter("Corrida", JSONObject().put("cliente", TestBackend.pointer("Cliente", clientId)))
        support.signIn()
        app.dataStore.setPaymentMethodId("KKmNHsKvow")
    }

    // The requested routes are kept as favourites in the app's database, which outlives the test.
    @After
    fun clearRoutes() = AppRoomDatabase.getDatabase(app).clearAllTables()

    @Test
    fun requestedRideIsAcceptedIntoTrafficCorrida() {
        // The seeded settings ask for the client's CPF before a ride; this passenger has one.
        TestBackend.update("Cliente", clientId, JSONObject().put("cpf", "52998224725"))
        val activity = openRequest()

        // The device clock runs past the 20 s the screen waits between two requests.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21))
        // The first tap shows the confirmation card, the second requests the ride.
        activity.findViewById<View>(R.id.continueButton).performClick()
        // After the first tap the confirmation layout is visible; the ride is only requested by
        // the second button.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.continueLayout).visibility)
        // The passenger looks at the pickup pin for a moment: the map settles and names the spot.
        val settled = System.currentTimeMillis() + 2000
        // Spins on the wall clock for two real seconds. Unlike idleFor, this does not move the
        // scheduler's clock; it only lets real time pass.
        waitFor { System.currentTimeMillis() > settled }
        activity.findViewById<View>(R.id.requestRideButton).performClick()
        // The search indicator is the sign that the request went through; currentRideId is read
        // only after it appears.
        waitFor { activity.findViewById<View>(R.id.searchInProgress).visibility == View.VISIBLE }

        // The !! fails the test if the request left no ride id in the data store.
        val id = app.dataStore.currentRideId!!
        // The ride is read back from the server to check what the app actually sent.
        val saved = TestBackend.request("GET", "/classes/Corrida/$id")
        // A new ride points at the PENDING status object, that is, it is still waiting for a
        // driver.
        assertEquals(RideStatus.PENDING, saved.getJSONObject("status").getString("objectId"))
        assertEquals(clientId, saved.getJSONObject("cliente").getString("objectId"))
        // The pickup is the origin chosen, not the middle of the route the map showed.
        assertEquals(-23.5505, saved.getJSONObject("localOrigem").getDouble("latitude"), 1e-6)
        assertEquals(-46.6333, saved.getJSONObject("localOrigem").getDouble("longitude"), 1e-6)
        assertEquals("Praça da Sé, São Paulo", saved.getString("enderecoOrigem"))
        // No service was tapped: the preselected one's estimate has the route's time and distance.
        val estimate = saved.getJSONObject("resultEstimatedPrice")
        // The delta is 0.0: the ride's distance and time must equal the estimate's figures
        // exactly.
        assertEquals(saved.getDouble("distancia"), estimate.getDouble("distance"), 0.0)
        assertEquals(saved.getDouble("estimatedArrivalTime"), estimate.getDouble("time"), 0.0)

        // The driver's side takes the ride; the app hears of it as "racingAccepted".
        TestBackend.request("POST", "/functions/standInDriverAccept", JSONObject().put("rideId", id))
        // Sent only after the server call, so the server already shows the ride as taken when the
        // screen reacts.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("racingAccepted"))

        var next: Intent? = null
        // nextStartedActivity takes each started intent off the queue. The loop keeps taking them
        // until one is TrafficCorrida, and the others are discarded.
        waitFor { next = shadowOf(activity).nextStartedActivity; next?.component?.className == TrafficCorrida::class.java.name }
        // The ride that opens must be the one this request saved.
        assertEquals(id, next!!.getStringExtra("idCorrida"))
    }

    /**
     * With the seeded setting on, the server refuses a ride from a client without a CPF (303); the
     * screen asks for it, refuses a wrong one, saves a valid one on the client, and the next request
     * makes the ride.
     */
    @Test
    fun passengerWithoutCpfIsAskedForItBeforeTheRide() {
        // This client has no CPF set, so the first request is expected to be refused and to bring
        // up the prompt.
        val activity = openRequest()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21))
        activity.findViewById<View>(R.id.continueButton).performClick()
        // The request is pressed straight after continue; it is the server's refusal that makes
        // the prompt appear.
        activity.findViewById<View>(R.id.requestRideButton).performClick()

        // A number that must be rejected: the invalid-id text has to appear, and the client must
        // still have no cpf field.
        answerCpfPrompt("12345678900")
        val found = ArrayList<View>()
        // Searches every view under the decor view for the invalid-id text.
        activity.window.decorView.findViewsWithText(found, activity.getString(R.string.request_tax_id_invalid), View.FIND_VIEWS_WITH_TEXT)
        assertTrue(found.isNotEmpty())
        assertFalse(TestBackend.request("GET", "/classes/Cliente/$clientId").has("cpf"))

        // Each new request needs the clock moved past the 20 s wait again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21))
        activity.findViewById<View>(R.id.requestRideButton).performClick()
        // Typed with dots and a dash; the server must end up holding only the 11 digits.
        answerCpfPrompt("529.982.247-25")
        waitFor { TestBackend.request("GET", "/classes/Cliente/$clientId").optString("cpf") == "52998224725" }

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21))
        // The third request succeeds because the client now has a CPF, and it creates the ride.
        activity.findViewById<View>(R.id.requestRideButton).performClick()
        waitFor { activity.findViewById<View>(R.id.searchInProgress).visibility == View.VISIBLE }
        val rideId = app.dataStore.currentRideId!!
        assertEquals(clientId, TestBackend.request("GET", "/classes/Corrida/$rideId").getJSONObject("cliente").getString("objectId"))
    }

    /** Waits for the CPF prompt, types [cpf] and saves it. */
    private fun answerCpfPrompt(cpf: String) {
        var prompt: AlertDialog? = null
        waitFor {
            // The latest alert counts only while it is showing and its message is the tax-id
            // message, so an earlier dialog is never taken for the prompt.
            prompt = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)
                ?.takeIf { it.isShowing && shadowOf(it).message == app.getString(R.string.request_tax_id_message) }
            prompt != null
        }
        (shadowOf(prompt).view as EditText).setText(cpf)
        // The prompt's view is its text field; the positive button submits what was typed there.
        prompt!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main thread before the caller goes on to check
        // anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the request from Praça da Sé to Av. Paulista and waits for the priced services. */
    private fun openRequest(): ConfirmActivity {
        // These coordinates and this address are what the first test checks the saved pickup
        // against.
        val origin = AddressResult().apply {
            name = "Praça da Sé"
            address = "Praça da Sé, São Paulo"
            location = LatLng(-23.5505, -46.6333)
        }
        val destination = AddressResult().apply {
            name = "Av. Paulista"
            address = "Av. Paulista, 1000, São Paulo"
            location = LatLng(-23.5614, -46.6559)
        }
        // No stop and an empty extra intent: a plain origin-to-destination request.
        val intent = RideRequestActivityBase.buildRideIntent(app, origin, destination, null, Intent())
        val activity = Robolectric.buildActivity(ConfirmActivity::class.java, intent).setup().get()

        // While the estimate loads, the list shows skeleton rows under another adapter.
        val services = activity.findViewById<RecyclerView>(R.id.serviceList)
        // Waits for at least two priced services. Until then the adapter is of another type, and
        // the cast gives null, which counts as zero.
        waitFor { ((services.adapter as? ServiceAdapter)?.itemCount ?: 0) >= 2 }
        return activity
    }

    @Test
    fun driverOffersCountDownOnceAndServicesShowOnlyTheirOwnDiscount() {
        // Builds a driver proposal with a given id and price. All other fields are equal, so row
        // order and colour depend only on the price.
        val offer = { id: String, price: Double -> DriveProposal(id, "ride", "user", UserRole.DRIVER, ProposalAction.ACTION_NEW_PROPOSAL,
            price, 300.0, 2.0, ProposalDriver("Motorista $id", null, "Hatch", "ABC1D23", 4.5, 10)) }
        // Given 30_000 here, a row 15 s into its countdown reads about 50; the check on row 0
        // below traces this.
        val proposals = InDriverAdapter(arrayListOf(), {}, {}, 30_000)
        val list = RecyclerView(ContextThemeWrapper(app, R.style.AppTheme)).apply { layoutManager = LinearLayoutManager(app); adapter = proposals }
        val progress = { row: Int -> list.row(row).itemView.findViewById<ProgressBar>(R.id.progressBar).progress }
        proposals.addProposal(offer("a", 20.0))
        // Binding row 0 starts its countdown. The clock then runs 15 s, and the progress must be
        // 50 within a tolerance of 5.
        list.row(0)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15))
        assertEquals(50.0, progress(0).toDouble(), 5.0)
        // A cheaper offer comes first; the earlier one goes on counting from where it was.
        proposals.addProposal(offer("b", 10.0))
        list.row(1)
        // Only pending work runs and no time passes, so the offer that moved to row 1 must still
        // read about 50 and not start again.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(50.0, progress(1).toDouble(), 5.0)
        // Once the cheaper offer is gone, the one moving up shows the lowest price's colour.
        proposals.removeProposal(offer("b", 10.0))
        val firstPrice = list.row(0).itemView.findViewById<TextView>(R.id.price)
        // Offer a is now alone at row 0 and takes the green colour of the lowest price.
        assertEquals(app.getColor(R.color.green), firstPrice.currentTextColor)

        // Service 1 has a discount and a lower final price; service 2 has neither.
        val services = ServiceAdapter(arrayListOf(
            DriverModel().apply { id = "1"; price = 20.0; finalPrice = 18.0; discount = 2.0 },
            DriverModel().apply { id = "2"; price = 20.0; finalPrice = 20.0 }), {}, {})
        // One holder is created by hand and bound to both positions, so a VISIBLE left over from
        // position 0 would fail the second check unless binding resets it.
        val holder = services.onCreateViewHolder(list, 0)
        services.onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.binding.discountText.visibility)
        services.onBindViewHolder(holder, 1)
        assertEquals(View.GONE, holder.binding.discountText.visibility)
    }
}
