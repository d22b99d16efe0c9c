package com.galnodor.ui.screens

import android.os.Looper
import com.galnodor.MobAppsApplication
import com.galnodor.TestBackend
import com.galnodor.core.AppState
import com.parse.ParseUser
import org.json.JSONArray
import java.time.Duration
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A passenger of its own for each test of the client's screens (history, schedule, coupons,
 * wallet, drivers, settings): a user and its Cliente row on the local backend, signed in, and
 * every row the test made removed afterwards.
 */
class ScreensTestSupport(name: String) {

    val app = RuntimeEnvironment.getApplication() as MobAppsApplication

    private val username = "$name-${System.nanoTime()}"
    private val created = mutableListOf<Pair<String, String>>()
    val userId: String = TestBackend.createUser(username, "secret").also { created += "_User" to it }
    val acl: JSONObject = JSONObject().put(userId, JSONObject().put("read", true).put("write", true))
    val clientId: String = create("Cliente", JSONObject().put("user", TestBackend.pointer("_User", userId))
        .put("nome", "Passageira $name").put("email", "$name@galnodor.test").put("telefone", "11955554444"))

    fun create(className: String, fields: JSONObject): String =
        TestBackend.create(className, fields.put("ACL", fields.optJSONObject("ACL") ?: acl)).also { created += className to it }

    fun client(): JSONObject = TestBackend.request("GET", "/classes/Cliente/$clientId")

    fun updateClient(fields: JSONObject) = TestBackend.update("Cliente", clientId, fields)

    fun pointers(className: String, ids: List<String>) = JSONArray(ids.map { TestBackend.pointer(className, it) })

    fun signIn() {
        AppState.setCurrentClient(null)
        ParseUser.logIn(username, "secret")
        app.sessionManager.setClientId(clientId)
    }

    fun clean() {
        AppState.setCurrentClient(null)
        created.reversed().forEach { (className, id) -> runCatching { TestBackend.delete(className, id) } }
        TestBackend.resetParse()
    }

    /** Runs the main looper (and its clock) until [value] gives something, for up to 15 s. */
    fun <T> await(what: String, value: () -> T?): T {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
