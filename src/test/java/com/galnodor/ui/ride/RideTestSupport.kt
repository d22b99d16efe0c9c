package com.galnodor.ui.ride

import android.content.Intent
import android.os.Looper
import com.galnodor.MobAppsApplication
import com.galnodor.TestBackend
import com.galnodor.TestBackend.pointer
import com.galnodor.core.AppState
import com.galnodor.core.config.AppConfig
import com.galnodor.data.RideStatus
import com.galnodor.models.DriverModel
import com.galnodor.ui.ride.rating.RatingActivity
import com.galnodor.utils.AppUtils
import com.parse.ParseUser
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A passenger of its own for each ride test (a user and its Cliente row on the local backend,
 * signed in with the app's settings loaded), its rides with the stand-in driver, and every row
 * the test made removed afterwards.
 */
class RideTestSupport(name: String) {

    val app = RuntimeEnvironment.getApplication() as MobAppsApplication
    private val username = "$name-${System.nanoTime()}"
    private val created = mutableListOf<Pair<String, String>>()
    private val userId = TestBackend.createUser(username, "secret").also { created += "_User" to it }
    private val acl = JSONObject().put(userId, JSONObject().put("read", true).put("write", true))
    val clientId = create("Cliente", JSONObject().put("user", pointer("_User", userId)).put("nome", "Passageira $name"))
    val driverId: String =
        TestBackend.find("Taxista", JSONObject().put("telefone", "11988880000")).getJSONObject(0).getString("objectId")

    fun create(className: String, fields: JSONObject): String =
        TestBackend.create(className, fields.put("ACL", acl)).also { created += className to it }

    fun ride(status: String, paymentMethod: String, fields: JSONObject = JSONObject()): String = create("Corrida", fields
        .put("cliente", pointer("Cliente", clientId))
        .put("taxista", pointer("Taxista", driverId))
        .put("status", pointer("StatusCorrida", status))
        .put("formaPagamento", pointer("FormaPagamento", paymentMethod)))

    fun client(): JSONObject = TestBackend.request("GET", "/classes/Cliente/$clientId")

    /** Signed in, with the app's settings as the splash loads them. */
    fun signIn() {
        AppState.setCurrentClient(null)
        ParseUser.logIn(username, "secret")
        app.sessionManager.setClientId(clientId)
        runBlocking { AppConfig(app.sessionManager).load(AppUtils.getSHA(app)).getOrThrow() }
    }

    /** The rating screen of a finished ride, with the ride's service in the session. */
    fun ratingIntent(rideId: String): Intent {
        signIn()
        app.sessionManager.setSelectedService(DriverModel().apply { id = "service" })
        return Intent(app, RatingActivity::class.java).putExtra("idCorrida", rideId)
    }

    fun finishedRide(paymentMethod: String): String = ride(RideStatus.FINISHED, paymentMethod, JSONObject().put("total", 30.0))

    fun rating(rideId: String): JSONObject? =
        TestBackend.find("Avaliacao", JSONObject().put("corrida", pointer("Corrida", rideId))).optJSONObject(0)

    fun clean(vararg rows: Pair<String, String?>) {
        AppState.setCurrentClient(null)
        (rows.toList() + created.reversed()).forEach { (className, id) -> if (id != null) runCatching { TestBackend.delete(className, id) } }
        TestBackend.resetParse()
    }

    /** Runs the main looper until [value] gives something, for up to 20 s. */
    fun <T> await(what: String, value: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
