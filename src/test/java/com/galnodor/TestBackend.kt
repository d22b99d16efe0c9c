/*
 * Test helpers for the local Parse Server's REST API and for resetting the Parse client. `request`
 * is the single entry point: every other helper builds a path and JSON body, calls it and picks a
 * field out of the reply. Each call sends the master key, so tests can read, write and delete rows
 * regardless of ACLs. `resetParse` signs out and tears down the Parse client's static state, so it
 * belongs in an @After step.
 */
package com.galnodor

import com.parse.Parse
import com.parse.ParseUser
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Test support: the local Parse Server's REST API with the master key, so each test makes (and
 * removes) its own data; and a reset of the Parse client between tests.
 */
object TestBackend {

    /**
     * Base URL of the local server; every path passed to `request` is appended to it, for example
     * "/classes/Cliente".
     */
    const val SERVER = "http://127.0.0.1:1337/parse"
    private const val APP_ID = "galnodor"
    private const val MASTER_KEY = "galnodor-master"

    /** Calls the REST API; a non-2xx answer throws with the server's message. */
    fun request(method: String, path: String, body: JSONObject? = null): JSONObject {
        // The connection opens on the server base plus the path, so the path must already carry
        // any query string, as `find` builds it.
        val connection = URL(SERVER + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("X-Parse-Application-Id", APP_ID)
        connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY)
        connection.setRequestProperty("Content-Type", "application/json")
        if (body != null) {
            connection.doOutput = true
            // Setting doOutput before writing the body is what lets the connection send it; GET
            // and DELETE calls pass no body and skip this step.
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        // Any status from 200 through 299 counts as success; 404 or 400, for example, take the
        // error branch.
        val ok = connection.responseCode in 200..299
        // HttpURLConnection throws from inputStream on an error status, so the error text is read
        // from errorStream instead.
        val text = (if (ok) connection.inputStream else connection.errorStream).bufferedReader().use { it.readText() }
        // The exception carries the method, path, status and body, so a failed setup or cleanup
        // names the exact call.
        if (!ok) throw IllegalStateException("$method $path: ${connection.responseCode} $text")
        // Every successful reply is parsed as a JSON object, so this helper suits only endpoints
        // that answer with an object.
        return JSONObject(text)
    }

    /** Creates a row and returns its objectId. */
    fun create(className: String, fields: JSONObject): String =
        request("POST", "/classes/$className", fields).getString("objectId")

    /**
     * Sends only the given fields with PUT; the server's reply is discarded.
     */
    fun update(className: String, objectId: String, fields: JSONObject) {
        request("PUT", "/classes/$className/$objectId", fields)
    }

    /**
     * The where clause is URL-encoded JSON in the query string, and only the results array is
     * returned, which is empty when nothing matches.
     */
    fun find(className: String, where: JSONObject): JSONArray =
        request("GET", "/classes/$className?where=" + URLEncoder.encode(where.toString(), "UTF-8")).getJSONArray("results")

    /**
     * Users are removed through the /users endpoint rather than /classes/_User; every other class
     * uses its /classes path.
     */
    fun delete(className: String, objectId: String) {
        request("DELETE", if (className == "_User") "/users/$objectId" else "/classes/$className/$objectId")
    }

    /** Signs up a user and returns its objectId. */
    fun createUser(username: String, password: String): String =
        request("POST", "/users", JSONObject().put("username", username).put("password", password)).getString("objectId")

    /**
     * Builds a Parse pointer object, the form that relation fields and where clauses expect, for
     * example {"__type":"Pointer","className":"_User","objectId":"abc"}.
     */
    fun pointer(className: String, objectId: String): JSONObject =
        JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId)

    /**
     * Signs out and drops the Parse client, so the next test's application starts it afresh
     * (Parse keeps its state in statics across Robolectric tests). Call it in @After.
     */
    fun resetParse() {
        // Logging out first clears the cached current user before the client itself is destroyed.
        ParseUser.logOut()
        // Parse's destroy method is not public, so it is reached by reflection, made accessible
        // and invoked statically with a null receiver.
        Parse::class.java.getDeclaredMethod("destroy").apply { isAccessible = true }.invoke(null)
    }
}
