/*
 * Keeps only the digits of a string; unmask can use !! because onlyDigits returns null only for a
 * null argument.
 */
package com.galnodor.utils

object DigitUtils {
    /** Keeps only the digits of [text]; null stays null. "(11) 9123-4567" gives "1191234567". */
    @JvmStatic
    fun onlyDigits(text: String?): String? = text?.filter { it.isDigit() }

    /** Removes a mask's punctuation from [text], leaving its digits. */
    @JvmStatic
    fun unmask(text: String): String = onlyDigits(text)!!
}
