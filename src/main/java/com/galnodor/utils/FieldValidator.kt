/*
 * Decides whether input fields count as filled: the text must be non-blank and, when a length
 * limit is set, reach that limit. The tax id check is passed to FormValidator.isValidCpf.
 */
package com.galnodor.utils

import android.content.Context
import android.text.InputFilter
import android.widget.EditText
import com.google.android.material.textfield.TextInputEditText

/**
 * Checks input fields. A field with a length limit (set together with its mask) is complete only
 * when filled up to that limit.
 */
class FieldValidator(@Suppress("UNUSED_PARAMETER") context: Context?) {

    fun isValid(field: EditText): Boolean {
        val text = field.text?.toString().orEmpty()
        if (text.isBlank()) return false
        // Length limits can sit on the Editable or on the view, so both lists are gathered.
        val filters = (field.text?.filters?.toList() ?: emptyList()) + (field.filters?.toList() ?: emptyList())
        // With several limits the smallest wins. With no LengthFilter at all, any non-blank text
        // passes.
        val maxLength = filters.filterIsInstance<InputFilter.LengthFilter>().minOfOrNull { it.max }
        // A mask such as "(##) #####-####" with a limit of 15: "(11) 91234-5678" has length 15 and
        // passes, while "(11) 9123" fails.
        return maxLength == null || text.length >= maxLength
    }

    /** A masked phone field is valid once its mask is completely filled. */
    fun isValidPhone(field: TextInputEditText): Boolean = isValid(field)

    companion object {
        /** The tax id is a CPF: 11 digits with valid check digits. */
        @JvmStatic
        fun isValidTaxId(digits: String?): Boolean = digits != null && FormValidator.isValidCpf(digits)
    }
}
