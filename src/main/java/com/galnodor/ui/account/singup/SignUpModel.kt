/*
 * Wraps the Parse calls of sign-up: city search, account and referrer checks, creating the user
 * with its client row, and storing the photo. The city search escapes regex characters so the text
 * matches literally, e.g. "São (SP)" becomes "São \(SP\)". An empty query matches every city and
 * returns the first 20 by name. signUp must come before savePhoto, which needs the saved client.
 */
package com.galnodor.ui.account.singup

import com.galnodor.models.Client
import com.parse.ParseACL
import com.parse.ParseCloud
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import java.util.Date

/**
 * The server side of sign-up. Every call blocks, so callers run it off the main thread.
 */
class SignUpModel {

    /** The cities ("Cidade") whose name contains [query], ignoring case. */
    fun searchCities(query: String): List<ParseObject> = ParseQuery<ParseObject>(CITY_CLASS)
        .whereMatches(CITY_NAME, Regex("[\\\\^$.|?*+()\\[\\]{}]").replace(query.trim()) { "\\" + it.value }, "i")
        .orderByAscending(CITY_NAME)
        .setLimit(20)
        .find()

    /** Whether an account already uses this username (calling code and phone digits). */
    fun isRegistered(username: String): Boolean =
        ParseCloud.callFunction("checkAccount", mapOf("username" to username))

    /** Whether a client with this referral code (its id) exists. */
    fun isValidReferrer(code: String): Boolean = ParseCloud.callFunction("checkReferrer", mapOf("code" to code))

    /** Creates the user (which signs it in) and its client row, readable only by that user. */
    fun signUp(
        data: SignUpPresenter.Data,
        username: String,
        city: ParseObject,
        birthDate: Date?,
        smsVerified: Boolean,
        approved: Boolean
    ): Client {
        val user = ParseUser()
        user.username = username
        user.setPassword(data.password)
        data.email?.let { user.email = it.trim() }
        // Signing up first makes the user exist and signs it in, which the client's pointer and
        // ACL need. If the client save fails, that user stays created.
        user.signUp()

        val client = Client()
        client.user = user
        // Names are trimmed and joined: " Ana " and "Silva" give "Ana Silva".
        client.name = "${data.firstName.trim()} ${data.lastName.trim()}"
        client.email = data.email?.trim()
        client.phone = data.phone
        client.city = city
        // A negative gender means none was chosen and leaves the field unset.
        if (data.gender >= 0) client.gender = data.gender
        client.birthDate = birthDate
        // Keeps digits only: "123.456.789-09" becomes "12345678909", and text with no digits gives
        // null.
        client.cpf = data.cpf?.filter { it.isDigit() }?.ifEmpty { null }
        client.motherName = data.motherName?.trim()?.ifEmpty { null }
        if (data.referrer.isNotBlank()) client.referrerId = data.referrer
        client.localeInfo = data.country
        client.smsVerified = smsVerified
        client.approved = approved
        client.acl = ParseACL(user)
        client.save()
        return client
    }

    /** Uploads the photo and sets it as the client's picture. */
    fun savePhoto(client: Client, photo: ByteArray) {
        val file = ParseFile("photo.jpg", photo)
        // The file is uploaded before the client points to it.
        file.save()
        client.thumbnail = file
        client.save()
    }

    fun logOut() = ParseUser.logOut()

    companion object {
        private const val CITY_CLASS = "Cidade"
        private const val CITY_NAME = "nome"
    }
}
