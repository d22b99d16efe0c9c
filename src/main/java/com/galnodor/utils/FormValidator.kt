/*
 * Holds stateless checks for form input, plus a digit mask for display. The checks cover phone
 * numbers, e-mail, full names, password pairs and a check-digit number. Phone checking splits by
 * region: the BR code goes to a digit-count rule, and any other region or none goes to
 * libphonenumber.
 */
package com.galnodor.utils

import android.util.Patterns
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.galnodor.models.City
import java.util.regex.Pattern

object FormValidator {

    const val PHONE_MASK = "(##)#####-####"
    const val BRAZIL_CODE = "BR"
    const val LOCALE_PT_BR = "pt-BR"
    const val LOCALE_PT_AO = "pt-AO"

    enum class NameValidationResult {
        SUCCESS,
        SIZE_ERROR,
        INVALID_FORMAT
    }

    /**
     * With BR, a leading +55 is removed and only isValidBrazilPhone applies; otherwise countryCode
     * is the default region for parsing, and any parse failure yields false.
     */
    fun isValidPhone(phone: String, countryCode: String? = null):Boolean{

        if (countryCode == BRAZIL_CODE) {
            val phoneFormatted = phone.removePrefix("+55")
            return isValidBrazilPhone(phoneFormatted)
        }

        val phoneUtil = PhoneNumberUtil.getInstance()

        return try {
            val phoneNumber = phoneUtil.parse(phone, countryCode)
            phoneUtil.isValidNumber(phoneNumber)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            false
        }
    }

    fun containsCity(listCities: List<City>, name: String?): Boolean {
        return listCities.any { it.name.equals(name, ignoreCase = true) }
    }

    /**
     * Keeps the first three characters, turns the next five into '*' and keeps the rest, so
     * "11987654321" becomes "119*****321"; null gives an empty string.
     */
    fun maskDigits(s: String?): String {
        var str = ""
        try {
            var numbers = 0
            if (s != null) {
                for (i in s.indices) {
                    str += if (i < 3) {
                        s[i]
                    } else {
                        if (numbers <= 4) {
                            numbers++
                            "*"
                        } else {
                            s[i]
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            str = ""
        }
        return str
    }

    fun isValidCpf(cpfInput: String): Boolean {
        val cpf = DigitUtils.onlyDigits(cpfInput)

        // Strings of one repeated digit satisfy both check digits, so they are rejected before the
        // arithmetic.
        if (cpf?.equals("66666666666") == true ||
            cpf?.equals("22222222222") == true ||
            cpf?.equals("99999999999") == true ||
            cpf.equals("55555555555") ||
            cpf.equals("11111111111") ||
            cpf.equals("88888888888") ||
            cpf.equals("44444444444") ||
            cpf.equals("00000000000") ||
            cpf.equals("77777777777") ||
            cpf.equals("33333333333")) {
            return false
        }

        // Input too short or null throws inside the block and yields false; longer input fails
        // the length check.
        return try {
            var digit1: Char
            var digit2: Char

            var sum = 0
            var number = 10
            // Subtracting 48 turns a digit character into its value; the first nine digits are
            // weighted 10 down to 2, a remainder of 0 or 1 gives '0', else 11 minus the remainder:
            // 123456789 sums to 210, remainder 1, digit '0'.
            for (i in 0..8) sum += (cpf!![i].code - 48) * number--
            var mod = sum % 11
            if (11 - mod == 10 || 11 - mod == 11) digit1 = '0' else digit1 = (48 + (11 - mod)).toChar()

            sum = 0
            number = 11
            // Same rule over ten digits weighted 11 down to 2: 1234567890 sums to 255, remainder
            // 2, digit '9', so "12345678909" passes.
            for (i in 0..9) sum += (cpf!![i].code - 48) * number--
            mod = sum % 11
            if (11 - mod == 10 || 11 - mod == 11) digit2 = '0' else digit2 = (48 + (11 - mod)).toChar()

            digit1 == cpf!![9] && digit2 == cpf[10] && cpf.length == 11
        } catch (erro: Exception) {
            false
        }
    }

    fun isValidEmail(email: String): Boolean {
        return if (email.isNotBlank()) {
            Patterns.EMAIL_ADDRESS.matcher(email).matches()
        } else false
    }

    fun validateFullName(name: String): NameValidationResult {
        if (name.length == 0) {
            return NameValidationResult.SIZE_ERROR
        }

        // Letters of any script plus space, dot, apostrophe and hyphen; "Ana1 Silva" gives
        // INVALID_FORMAT.
        val pattern = Pattern.compile("^[\\p{L} .'-]+$")
        val matcher = pattern.matcher(name)

        if (!matcher.matches()) {
            return NameValidationResult.INVALID_FORMAT
        }

        // At least two parts are needed after trim: "Ana" gives SIZE_ERROR, and " " passes the
        // pattern but trims to one empty part.
        val names = name.trim().split(" ")

        if (names.size < 2) {
            return NameValidationResult.SIZE_ERROR
        }

        return NameValidationResult.SUCCESS
    }

    fun isValidPasswordPair(password1: String, password2: String): Boolean {
        return password1.isNotBlank() &&
                password2.isNotBlank() &&
                password1.length >= 6 &&
                password2.length >= 6 &&
                password1 == password2
    }

    fun isValidBrazilPhone(phone: String): Boolean{
        val cleanPhone = DigitUtils.onlyDigits(phone)!!
        val pattern = Pattern.compile("[0-9]{9,11}$")
        val matcher = pattern.matcher(cleanPhone)

        // matches() needs the whole string to be 9 to 11 digits and the length check raises the
        // floor to 10, so only 10- or 11-digit strings pass.
        return cleanPhone.isNotBlank() && cleanPhone.isNotEmpty() && cleanPhone.length >= 10 && matcher.matches()
    }
}
