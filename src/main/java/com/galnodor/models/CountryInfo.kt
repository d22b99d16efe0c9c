/*
 * Round-trips a client's country through a JSONObject: jsonConvert writes three keys and valueOf
 * reads the same keys back.
 */
package com.galnodor.models

import org.json.JSONObject

/**
 * The client's country (calling code, ISO code, and whether it is outside the home country),
 * stored on the Cliente row as the "localeInfo" object.
 */
class CountryInfo(
    val phoneCode: String = "+55",
    val isoCode: String = "BR",
    private val foreign: Boolean = false
) {

    fun isForeign(): Boolean = foreign

    fun jsonConvert(): JSONObject =
        JSONObject().put(PHONE_CODE, phoneCode).put(ISO_CODE, isoCode).put(FOREIGN, foreign)

    companion object {
        private const val PHONE_CODE = "phoneCode"
        private const val ISO_CODE = "isoCode"
        private const val FOREIGN = "foreign"

        // Missing keys fall back to the home-country values, and a missing foreign flag reads as
        // false, matching the constructor defaults.
        fun valueOf(json: JSONObject): CountryInfo =
            CountryInfo(json.optString(PHONE_CODE, "+55"), json.optString(ISO_CODE, "BR"), json.optBoolean(FOREIGN))
    }
}
