/*
 * Robolectric tests of MaskTextWatcher, FieldValidator and FormValidator. field builds an EditText
 * whose text a MaskTextWatcher formats with one mask and a LengthFilter caps at the mask's length.
 * The tests then type into or delete from the Editable and read back the formatted text. The CPF
 * and phone checks call FormValidator directly with fixed strings.
 */
package com.galnodor.utils

import android.app.Application
import android.text.InputFilter
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules the sign-in and ride-request forms rest on: masks, CPF/tax id and phone checks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FormRulesTest {

    private fun field(mask: String) = EditText(RuntimeEnvironment.getApplication()).apply {
        addTextChangedListener(MaskTextWatcher(listOf(mask)))
        // The filter sits on the Editable itself, so it also limits direct appends. The cap equals
        // the mask length, for example 14 for ###.###.###-## and 15 for the phone mask.
        text.filters = arrayOf(InputFilter.LengthFilter(mask.length))
    }

    @Test
    fun maskFormatsDigitsAndLetsDeletionThrough() {
        val phone = field("(##) #####-####")
        // Eleven digits fill the 15-character mask once the watcher has added the brackets, the
        // space and the dash.
        phone.setText("11912345678")
        assertEquals("(11) 91234-5678", phone.text.toString())
        phone.text.delete(phone.length() - 1, phone.length())
        assertEquals("(11) 91234-567", phone.text.toString())
        // Removes "-567" together with its dash; the watcher must not put the dash back.
        phone.text.delete(phone.length() - 4, phone.length())
        assertEquals("(11) 91234", phone.text.toString())
    }

    @Test
    fun fieldIsCompleteOnlyWhenItsMaskIsFilled() {
        val validator = FieldValidator(null)
        val cpf = field("###.###.###-##")
        // Typed into the field's own text, which keeps the length limit.
        cpf.text.append("5299822472")
        // Ten digits give 529.982.247-2, one short of the mask, so the field is not yet complete.
        assertFalse(validator.isValid(cpf))
        cpf.text.append("5")
        assertEquals("529.982.247-25", cpf.text.toString())
        assertTrue(validator.isValid(cpf))
    }

    @Test
    fun cpfAndTaxIdCheckDigits() {
        assertTrue(FormValidator.isValidCpf("529.982.247-25"))
        assertFalse(FormValidator.isValidCpf("529.982.247-26"))
        // All-equal digits are refused even though their check digits work out.
        assertFalse(FormValidator.isValidCpf("111.111.111-11"))
        // One digit too many is refused.
        assertFalse(FormValidator.isValidCpf("529.982.247-250"))
    }

    @Test
    fun phoneRules() {
        assertTrue(FormValidator.isValidPhone("+55 (11) 91234-5678", "BR"))
        // A number too short for its country fails, even with the right country prefix.
        assertFalse(FormValidator.isValidPhone("+55 (11) 9123", "BR"))
        assertTrue(FormValidator.isValidPhone("+1 650-253-0000", "US"))
        assertFalse(FormValidator.isValidPhone("+1 650", "US"))
    }
}
