/*
 * Maps a Parse "Cliente" record onto typed Kotlin properties, each reading or writing one column
 * through ParseObject's getters and put. Most setters ignore null, so assigning null leaves the
 * stored column as it was; photoBytes instead removes its key. Several values live inside JSON
 * columns (otherInfos, referrer, avaliacao) and are changed by reading the object, editing one key
 * and putting it back. The companion loads the current user's client from the server, recovers one
 * from a local pin, or builds an unfetched reference by id. updateDeviceInfoInstallation saves
 * device details on the installation before saving this client.
 */
package com.galnodor.models

import android.os.Build
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Client da corrida. Tabela Cliente
 */
@ParseClassName("Cliente")
class Client : ParseObject() {

    var thumbnail: ParseFile?
        get() {
            return getParseFile("foto_thumbnail")
        }
        set(file) {
            // A null file is ignored, so an existing thumbnail is kept rather than cleared.
            if (file != null) {
                put("foto_thumbnail", file)
            }
        }

    var name: String?
        get() = getString("nome")
        set(nome) {
            if (nome != null) {
                put("nome", nome)
            }
        }

    var motherName: String?
        get() = getString("motherName")
        set(nome) {
            if (nome != null) {
                put("motherName", nome)
            }
        }

    var email: String?
        get() = getString("email")
        set(email) {
            if (email != null) {
                put("email", email)
            }
        }

    var phone: String?
        get() = getString("telefone")
        set(phone) {
            if (phone != null) {
                put("telefone", phone)
            }
        }

    var user: ParseUser?
        get() = getParseUser("user")
        set(user) {
            if (user != null) {
                put("user", user)
            }
        }

    var activeCard: String?
        get() = getString("activeCard")
        set(localizadorCartao) {
            if (localizadorCartao != null) {
                put("activeCard", localizadorCartao)
            }
        }

    var wallet: Wallet?
        get() = getParseObject("wallet") as Wallet?
        set(user) {
            if (user != null) {
                put("wallet", user)
            }
        }

    val averageRating: String?
        get() {
            // Gives the "average" key as text, or "0" when the rating object is absent or the key
            // is missing or JSON null, since isNull is true in both of those cases.
            if (ratingInfo != null && ratingInfo!!.isNull("average").not()
            ) {
                return ratingInfo?.getString("average")
            }
            return "0"
        }

    var approved: Boolean
        get() = getBoolean("aprovado")
        set(approved) {
            put("aprovado", approved)
        }

    /**
     * Shared source for averageRating and finishedRides; both fall back to "0" when this column is
     * absent.
     */
    val ratingInfo: JSONObject?
        get() = getJSONObject("avaliacao")

    val finishedRides: String?
        get() {
            if (ratingInfo != null && ratingInfo!!.isNull("finished").not()
            ) {
                return ratingInfo?.getString("finished")
            }
            return "0"
        }


    var birthDate: Date?
        get() = getDate("birthDate")
        set(nascimento) {
            if (nascimento != null) {
                put("birthDate", nascimento)
            }
        }

    var gender: Int
        get() {

            // A missing column, a null string and a blank string all map to UNKNOWN_GENDER.
            // Otherwise the stored text is one higher than the returned index, so a stored "2"
            // reads back as 1.
            if (!has("gender") ||
                (getString("gender")?.isBlank() != false)
            ) return UNKNOWN_GENDER
            return getString("gender")?.trim().toString().toInt() - 1
        }
        set(gender) {

            // Stores the index plus one as text, so 0 is saved as "1" and UNKNOWN_GENDER (-1) is
            // saved as "0", which the getter reads back as -1.
            put("gender", (gender.toString().toInt() + 1).toString().trim())
        }

    /**
     * When the column is absent, a new empty object is returned, and edits to it are only stored
     * if it is assigned back.
     */
    var terms: JSONObject
        get() = getJSONObject("terms") ?: JSONObject()
        set(terms) {
            put("terms", terms)
        }

    var cpf: String?
        get() = getString("cpf")
        set(value) {
            if (value != null) {
                put("cpf", value)
            }
        }

    /**
     * The getter never yields null because it falls back to an empty object, which the
     * forceResetPassword setter depends on.
     */
    private var otherInfos: JSONObject?
        get() = getJSONObject("otherInfos") ?: JSONObject()
        set(value) {
            if (value != null) {
                put("otherInfos", value)
            }
        }

    var forceResetPassword: Boolean
        get() {
            // Reads as false when the key is absent.
            if (otherInfos?.has("forceResetPassword") == true) {
                return otherInfos?.getBoolean("forceResetPassword") ?: false
            }

            return false
        }
        set(value) {
            // Read, modify and write back, so that a freshly created empty object also gets stored
            // with the new flag.
            val otherInfos = otherInfos
            otherInfos!!.put("forceResetPassword", value)
            this.otherInfos = otherInfos
        }

    /**
     * ParseObject.getBoolean yields false for a missing column, so this reads false rather than
     * null when the flag was never set.
     */
    var hideCellphone: Boolean?
        get() = getBoolean("esconder_celular")
        set(esconder_celular) {
            if (esconder_celular != null) {
                put("esconder_celular", esconder_celular)
            }
        }

    /**
     * Unlike the other setters, null here deletes the key.
     */
    var photoBytes: ByteArray?
        get() = getBytes(PHOTO_KEY_NAME)
        set(bytes) {
            if (bytes == null) {
                remove(PHOTO_KEY_NAME)
            } else {
                put(PHOTO_KEY_NAME, bytes)
            }
        }

    var taxistaId: String?
        get() = getString("taxistaId")
        set(taxistaId) {
            if (taxistaId != null) {
                put("taxistaId", taxistaId)
            }
        }

    var company: ParseObject?
        get() = getParseObject("empresa")
        set(empresa) {
            if (empresa != null) {
                put("empresa", empresa)
            }
        }

    var central: ParseObject?
        get() = getParseObject("central")
        set(central) {
            if (central != null) {
                put("central", central)
            }
        }

    var city: ParseObject?
        get() = getParseObject("cidade")
        set(cidade) {
            if (cidade != null) {
                put("cidade", cidade)
            }
        }

    var deviceToken: String?
        get() = getString("device_token")
        set(deviceToken) {
            if (deviceToken != null) {
                put("device_token", deviceToken)
            }
        }

    var referrerId: String?
        get() {
            // The !! holds because the referrer getter never returns null. A missing "id" gives an
            // empty string.
            return if (referrer!!.has("id")) referrer!!.getString("id") else ""
        }
        @Throws(JSONException::class)
        set(id) {
            // The same read, modify and write-back pattern as forceResetPassword, so the first id
            // creates the referrer object.
            val referrer = referrer
            referrer!!.put("id", id)
            this.referrer = referrer
        }

    private var referrer: JSONObject?
        get() = getJSONObject("referrer") ?: JSONObject()
        set(value) {
            if (value != null) {
                put("referrer", value)
            }
        }

    /**
     * Infos de localização, pais, código de área, etc
     */
    var localeInfo: CountryInfo
        get() = if (has("localeInfo")) CountryInfo.valueOf(getJSONObject("localeInfo") ?: JSONObject()) else CountryInfo()
        /**
         * Reading falls back to a default CountryInfo when the column is absent. Writing stores
         * the JSON form produced by jsonConvert.
         */
        @Throws(JSONException::class)
        set(value) {
            put("localeInfo", value.jsonConvert())
        }

    var smsVerified: Boolean?
        get() = getBoolean("verificacao_sms")
        set(verified) {
            if (verified != null) {
                put("verificacao_sms", verified)
            }
        }

    /**
     * Non-nullable, so the setter always writes, including false.
     */
    var blockedUseCards: Boolean
        get() = getBoolean("blockedUseCards")
        set(blockedUseCards) {
            put("blockedUseCards", blockedUseCards)
        }

    var cards: ArrayList<Card>
        get() {

            // Gson needs the TypeToken to keep the element type Card. An absent column gives a new
            // empty list, so changes to the returned list only persist if the list is assigned
            // back.
            val cards = getJSONArray("cards")
            return cards?.let { Gson().fromJson<ArrayList<Card>>(cards?.toString(), object : TypeToken<ArrayList<Card>>() {}.type) }
                    ?: arrayListOf<Card>()
        }
        @Throws(JSONException::class)
        set(value) {

            // Serializes the whole list to JSON text and parses it into a JSONArray, which
            // replaces the column.
            put("cards", JSONArray(Gson().toJson(value)))
        }

    var lastRideId: String?
        get() = getString("lastRideId")
        set(lastRideId) {
            if (lastRideId != null) {
                put("lastRideId", lastRideId)
            }
        }

    val favoriteDriversFull: Boolean
        get() = if (!has("favoriteDrivers")) {
            false
        } else {
            // True once 20 or more ids are stored; for example, 19 gives false and 20 gives true.
            getJSONArray("favoriteDrivers") != null && getJSONArray(
                "favoriteDrivers"
            )?.length()!! >= 20
        }

    /**
     * The getter ignores the stored column and always returns the device's current installation.
     * The setter writes the "installation" pointer.
     */
    private var installation: ParseObject?
        get() = ParseInstallation.getCurrentInstallation()
        set(value) {
            put("installation", value)
        }

    /** Card payments need the tax id and e-mail on the client's registration. */
    fun isPaymentFormIncomplete(): Boolean = cpf.isNullOrBlank() || email.isNullOrBlank()

    fun addFavoriteDriver(driver: ParseObject) {
        // Stores the objectId string; addUnique skips one that is already listed. The change
        // reaches the server only when this object is saved.
        addUnique("favoriteDrivers", driver.objectId)
    }

    fun addBlockedDriver(driver: ParseObject) {
        // Same as addFavoriteDriver, but for the "blackList" column.
        addUnique("blackList", driver.objectId)
    }

    fun updateDeviceInfoInstallation(callback: () -> Unit = {}) {
        Log.d(TAG, "updateDeviceInfoInstallation: ")
        try {
            // With no logged-in user, nothing is saved and the callback is not called.
            if (ParseUser.getCurrentUser() == null) {
                Log.d(TAG, "updateDeviceInfoInstallation: current user is invalid!")
                return
            }

            val deviceInfo = JSONObject()
            deviceInfo.put("android_version", Build.VERSION.SDK_INT)
            deviceInfo.put("manufacturer", Build.MANUFACTURER)
            deviceInfo.put("model", Build.MODEL)
            ParseInstallation.getCurrentInstallation()
                .put("appVersionName", "3.24.4")
            // Copies this client's device_token onto the installation.
            ParseInstallation.getCurrentInstallation().deviceToken = deviceToken
            ParseInstallation.getCurrentInstallation().put("deviceInfo", deviceInfo)
            ParseInstallation.getCurrentInstallation()
                .put("user", ParseUser.getCurrentUser())
            // On success, the callback runs first, then the installation pointer is put on this
            // client and the client is saved in the background. On failure, neither the callback
            // nor the client save happens.
            ParseInstallation.getCurrentInstallation()
                .saveInBackground { e: ParseException? ->
                    if (e == null) {
                        callback()
                        installation = ParseInstallation.getCurrentInstallation()
                        Log.d(TAG, "updateInstallation: done: success")
                        saveInBackground()
                    } else {
                        Log.d(TAG, "updateInstallation: done: failure")
                    }
                }
        } catch (e: Exception) {
            // Errors raised while building or starting the save are only printed, and the callback
            // is not called.
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "Client"
        /**
         * Column holding the raw photo bytes used by photoBytes.
         */
        private const val PHOTO_KEY_NAME = "PHOTO_KEY"
        const val UNKNOWN_GENDER = -1

        /**
         * Queries the local datastore for objects pinned under key. The one equal to the last
         * result is kept and removed with the no-argument unpin, while all others are unpinned
         * from key. Returns null when the query yields no objects.
         */
        @Throws(ParseException::class)
        fun findPinned(key: String): Client? {
            val query = ParseQuery.getQuery(
                Client::class.java
            )
            query.fromPin(key)
            val clientlist = query.find()
            var pinnedClient: Client? = null
            if (clientlist != null) {
                for (client in clientlist) {
                    if (client == clientlist[clientlist.lastIndex]) {
                        pinnedClient = client
                        client.unpin()
                        continue
                    }
                    client.unpin(key)
                }
                return pinnedClient
            }
            return pinnedClient
        }

        /**
         * A blocking server query for the first client whose user pointer is the current user.
         * ParseQuery.getFirst throws when no row matches.
         */
        val current: Client
            get() {
                val query = ParseQuery.getQuery(
                    Client::class.java
                )
                query.whereEqualTo("user", ParseUser.getCurrentUser())
                return query.first
            }

        fun createWithId(id: String): Client {
            // Returns a pointer that carries only the id; its fields must be fetched before they
            // are read.
            return ParseObject.createWithoutData("Cliente", id) as Client
        }
    }
}
