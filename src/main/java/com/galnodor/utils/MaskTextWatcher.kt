/*
 * A TextWatcher that rewrites the Editable with format's output after each change. The updating
 * flag stops that rewrite from reformatting itself again.
 */
package com.galnodor.utils

import android.text.Editable
import android.text.TextWatcher

/**
 * Formats a field's digits with a mask where '#' stands for one digit, e.g. "(##) #####-####".
 * With several masks, the first one with room for all typed digits is used (else the last).
 * Mask characters are only written up to the last digit, so deleting works as expected.
 */
class MaskTextWatcher(private val masks: List<String>) : TextWatcher {

    /**
     * Set while replace runs, because replace triggers afterTextChanged again and the nested call
     * must return at once.
     */
    private var updating = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        if (updating || s == null) return
        val masked = format(s.toString())
        if (masked != s.toString()) {
            updating = true
            s.replace(0, s.length, masked)
            updating = false
        }
    }

    fun format(text: String): String {
        val digits = text.filter { it.isDigit() }
        // With masks ["(##) ####-####", "(##) #####-####"], 10 digits take the first mask (10 '#')
        // and 11 digits take the second. An empty list returns the text unchanged.
        val mask = masks.firstOrNull { mask -> mask.count { it == '#' } >= digits.length }
            ?: masks.lastOrNull() ?: return text
        val result = StringBuilder()
        var next = 0
        for (c in mask) {
            // Stopping at the last digit leaves out trailing literals: "119" gives "(11) 9", not
            // "(11) 9".
            if (next >= digits.length) break
            if (c == '#') result.append(digits[next++]) else result.append(c)
        }
        return result.toString()
    }
}
