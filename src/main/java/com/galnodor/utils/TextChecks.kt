/*
 * Null, empty and whitespace-only strings all count as invalid here.
 */
package com.galnodor.utils

object TextChecks {
    /** True when [text] holds something other than whitespace. */
    @JvmStatic
    fun isValid(text: String?): Boolean = !text.isNullOrBlank()
}
