/*
 * A JUnit rule and helpers for Robolectric tests against the local backend reached through
 * TestBackend. Building the rule creates a uniquely named user and its Cliente row and looks up an
 * existing Taxista by phone. create and ride add rows under the per-user ACL and record them,
 * removeAfter records queries for rows the app itself will make, and after deletes both sets.
 * waitFor and row drive the main looper and a RecyclerView.
 */
package com.galnodor

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.TestBackend.pointer
import com.galnodor.core.AppState
import com.galnodor.core.config.AppConfig
import com.galnodor.data.RideStatus
import com.galnodor.models.DriverModel
import com.galnodor.ui.ride.rating.RatingActivity
import com.galnodor.utils.AppUtils
import com.parse.ParseUser
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper, its clock keeping pace, until [value] gives something other than null or
 * false, for up to 30 s.
 */
fun <T> waitFor(what: String = "the screen", value: () -> T?): T {
    // 300 rounds of 100 ms each give the 30 s bound. The idle advances the looper clock, and the
    // sleep gives background threads real time to make progress.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // takeIf rejects false, so a Boolean predicate works too. The non-local return ends the
        // loop with the value.
        value()?.takeIf { it != false }?.let { return it }
        Thread.sleep(100)
    }
    throw AssertionError("timed out waiting for $what")
}

/** The row at [position] of the list, laid out tall enough for every row to be bound. */
fun RecyclerView.row(position: Int): RecyclerView.ViewHolder {
    // measure(0, 0) passes UNSPECIFIED specs, and the layout at 1080×4000 makes the list create
    // views for its rows.
    measure(0, 0)
    layout(0, 0, 1080, 4000)
    // The !! throws when the row did not fit within the 4000 px layout.
    return findViewHolderForAdapterPosition(position)!!
}

/**
 * A passenger of its own for each test (a user and its Cliente row on the local backend, signed
 * in with the app's settings loaded), its rides with the stand-in driver, and, as a rule, every row
 * the test made removed afterwards.
 */
class PassengerTestSupport(name: String) : ExternalResource() {

    val app = RuntimeEnvironment.getApplication() as MobAppsApplication
    /**
     * The nanoTime suffix keeps names unique across tests and runs against the same backend.
     */
    private val username = "$name-${System.nanoTime()}"
    /**
     * Pairs of (className, objectId), deleted in reverse order in after.
     */
    private val created = mutableListOf<Pair<String, String>>()
    private val madeByTheApp = mutableListOf<Pair<String, JSONObject>>()
    /**
     * Recorded first, so the user is deleted last.
     */
    val userId: String = TestBackend.createUser(username, "secret").also { created += "_User" to it }
    /**
     * A Parse ACL keyed by the user id, granting read and write to this user only.
     */
    val acl: JSONObject = JSONObject().put(userId, JSONObject().put("read", true).put("write", true))
    val clientId = create("Cliente", JSONObject().put("user", pointer("_User", userId))
        .put("nome", "Passageira $name").put("email", "$name@galnodor.test").put("telefone", "11955554444"))
    /**
     * A Taxista with this phone must already exist on the backend; otherwise getJSONObject(0)
     * throws.
     */
    val driverId: String =
        TestBackend.find("Taxista", JSONObject().put("telefone", "11988880000")).getJSONObject(0).getString("objectId")

    /**
     * An ACL the caller already put in fields is kept; otherwise the user's ACL is used. fields
     * itself is changed by put.
     */
    fun create(className: String, fields: JSONObject): String =
        TestBackend.create(className, fields.put("ACL", fields.optJSONObject("ACL") ?: acl)).also { created += className to it }

    /**
     * status and paymentMethod are objectIds of StatusCorrida and FormaPagamento rows, stored as
     * pointers.
     */
    fun ride(status: String, paymentMethod: String, fields: JSONObject = JSONObject()): String = create("Corrida", fields
        .put("cliente", pointer("Cliente", clientId))
        .put("taxista", pointer("Taxista", driverId))
        .put("status", pointer("StatusCorrida", status))
        .put("formaPagamento", pointer("FormaPagamento", paymentMethod)))

    fun client(): JSONObject = TestBackend.request("GET", "/classes/Cliente/$clientId")

    fun updateClient(fields: JSONObject) = TestBackend.update("Cliente", clientId, fields)

    fun pointers(className: String, ids: List<String>) = JSONArray(ids.map { pointer(className, it) })

    /** Signed in, with the app's settings as the splash loads them. */
    fun signIn() {
        // Clears the cached client so the app loads the one for this user.
        AppState.setCurrentClient(null)
        ParseUser.logIn(username, "secret")
        app.sessionManager.setClientId(clientId)
        // runBlocking makes sure the settings are loaded before signIn returns; getOrThrow fails
        // the test when loading fails.
        runBlocking { AppConfig(app.sessionManager).load(AppUtils.getSHA(app)).getOrThrow() }
    }

    /** Rows the app makes during the test, found by [where] when it ends, are removed too. */
    fun removeAfter(className: String, where: JSONObject) {
        // The queries run only in after, so rows the app makes later are still found.
        madeByTheApp += className to where
    }

    /** The rating screen of a finished ride, with [service] in the session, once it shows the total. */
    fun openRating(rideId: String, service: DriverModel = DriverModel().apply { id = "service" }): RatingActivity {
        signIn()
        // By default a DriverModel with id "service".
        app.sessionManager.setSelectedService(service)
        removeAfter("Avaliacao", JSONObject().put("corrida", pointer("Corrida", rideId)))
        val intent = Intent(app, RatingActivity::class.java).putExtra("idCorrida", rideId)
        val activity = Robolectric.buildActivity(RatingActivity::class.java, intent).setup().visible().get()
        // Waits for "30", matching the 30.0 total that finishedRide stores.
        waitFor("the ride's total") { activity.findViewById<TextView>(R.id.price_avaliar).text.takeIf { it.contains("30") } }
        return activity
    }

    /**
     * The total of 30.0 is what openRating waits to see on screen.
     */
    fun finishedRide(paymentMethod: String): String = ride(RideStatus.FINISHED, paymentMethod, JSONObject().put("total", 30.0))

    /**
     * Null when the ride has no rating yet, since the result array is then empty.
     */
    fun rating(rideId: String): JSONObject? =
        TestBackend.find("Avaliacao", JSONObject().put("corrida", pointer("Corrida", rideId))).optJSONObject(0)

    override fun after() {
        AppState.setCurrentClient(null)
        // Rows the app made are deleted before the test's own rows. The test's rows go newest
        // first, so the user goes last.
        val made = madeByTheApp.flatMap { (className, where) ->
            TestBackend.find(className, where).let { rows -> (0 until rows.length()).map { className to rows.getJSONObject(it).getString("objectId") } }
        }
        (made + created.reversed()).forEach { (className, id) -> runCatching { TestBackend.delete(className, id) } }
        TestBackend.resetParse()
    }
}
