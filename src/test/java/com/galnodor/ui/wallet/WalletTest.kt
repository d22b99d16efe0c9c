package com.galnodor.ui.wallet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.ui.screens.ScreensTestSupport
import com.galnodor.ui.wallet.addCard.AddCardActivity
import com.google.android.material.switchmaterial.SwitchMaterial
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The wallet job: a card with a bad number is refused, two good cards are added, one is picked as
 * the ride request's payment method, and credits are turned on with the balance covering them.
 */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    private val support = ScreensTestSupport("wallet")

    @After
    fun clean() = support.clean()

    private fun addCard(number: String): AddCardActivity {
        val form = Robolectric.buildActivity(AddCardActivity::class.java).setup().get()
        form.findViewById<EditText>(R.id.addCardNumber).setText(number)
        form.findViewById<EditText>(R.id.addCardHolder).setText("ANA TESTE")
        form.findViewById<EditText>(R.id.addCardExpiry).setText("12/34")
        form.findViewById<EditText>(R.id.addCardCvv).setText("123")
        form.findViewById<View>(R.id.addCardSave).performClick()
        return form
    }

    @Test
    fun cardsAddedOneChosenForTheRideAndCreditsOn() {
        val wallet = support.create("Wallet", JSONObject().put("saldo", 25).put("creditoMinimo", 10))
        support.updateClient(JSONObject().put("wallet", TestBackend.pointer("Wallet", wallet)))
        support.signIn()

        val refused = addCard("4111111111111112")
        val error = refused.findViewById<TextView>(R.id.addCardError)
        support.await("refusal") { error.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("Número de cartão inválido.", error.text.toString())

        for (number in listOf("4111111111111111", "5555555555554444")) {
            val form = addCard(number)
            support.await("card saved") { form.takeIf { it.isFinishing } }
        }
        assertEquals(2, support.client().getJSONArray("cards").length())

        // Opened from the ride request to choose how to pay.
        val request = Intent(support.app, WalletActivity::class.java).putExtra("backToSelect", true)
        val screen = Robolectric.buildActivity(WalletActivity::class.java, request).setup().get()
        val cards = support.await("saved cards") {
            screen.findViewById<RecyclerView>(R.id.cardList)?.takeIf { it.adapter?.itemCount == 2 }
        }
        val credits = screen.findViewById<SwitchMaterial>(R.id.creditsSwitch)
        credits.isChecked = true
        assertTrue(support.app.sessionManager.isUsingCredits)

        cards.measure(0, 0)
        cards.layout(0, 0, 1080, 2000)
        cards.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cv_card).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(shadowOf(screen).resultIntent.getBooleanExtra(WalletActivity.PAYMENT_CHANGE_KEY, false))
        val session = support.app.sessionManager
        assertEquals("VD5cfPDBvE", session.paymentMethodId)
        assertEquals("mastercard", session.cardBrand)
        assertEquals(support.client().getJSONArray("cards").getJSONObject(1).getString("id"), session.cardId)
    }
}
