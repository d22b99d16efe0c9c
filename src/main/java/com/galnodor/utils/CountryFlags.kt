/*
 * Formats phone numbers with libphonenumber and builds flag emojis: each letter of an ISO code
 * becomes the regional indicator at 0x1F1E6 plus its offset from A.
 */
package com.galnodor.utils

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

object CountryFlags {

    /**
     * The number ready to dial: in the country's own format when [localFormat] is set, otherwise
     * in international (E.164) form. A number that is not valid for [countryCode] (ISO code, as
     * "BR") gives null.
     */
    @JvmStatic
    fun formatPhoneNumber(number: String, countryCode: String, localFormat: Boolean): String? {
        val util = PhoneNumberUtil.getInstance()
        return try {
            // The country code is uppercased first, so "br" works; a number with a leading + keeps
            // its own country.
            val parsed = util.parse(number, countryCode.uppercase())
            // Numbers that parse but are not valid in their region give null, as do numbers that
            // do not parse.
            if (!util.isValidNumber(parsed)) return null
            // E164 gives + with the country code and the national number, without spaces.
            util.format(
                parsed,
                if (localFormat) PhoneNumberUtil.PhoneNumberFormat.NATIONAL else PhoneNumberUtil.PhoneNumberFormat.E164
            )
        } catch (e: NumberParseException) {
            null
        }
    }

    /** The flags by country, as models.Country reads them. */
    val flags: CountryFlags
        get() = this

    /** The flag emoji of an ISO country code: "BR" gives the two regional letters B and R. */
    fun emojiFor(isoCode: String): String =
        isoCode.uppercase().map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
}
