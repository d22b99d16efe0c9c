/*
 * Turns a CountryConfig into a displayable Country. The ISO code supplies the localized country
 * name and the emoji flag, and the phone prefix supplies the calling code.
 */
package com.galnodor.models

import com.galnodor.utils.CountryFlags
import java.util.Locale

data class Country(
    val name: String,
    val flag: String,
    val code: String,
    val config: CountryConfig
) {

    companion object {
        fun fromConfig(config: CountryConfig): Country {
            val countryCode = config.isoCode
            var callingCode = ""
            val countryLocal = Locale("", countryCode)
            // Everything after the first '+' becomes the code, so "+55" gives "55"; a prefix
            // without '+' leaves the code empty.
            val regex: Regex = "\\+(.*)".toRegex()
            val matchResult = regex.find(config.phonePrefix)

            matchResult?.let {
                callingCode = it.groups[1]?.value ?: ""
            }

            return Country(
                name = countryLocal.displayCountry,
                flag = CountryFlags.flags.emojiFor(config.isoCode),
                code = callingCode,
                config = config
            )
        }
    }
}
