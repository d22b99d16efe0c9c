/*
 * One long Robolectric test whose steps depend on one another and share the rows made through the
 * PassengerTestSupport rule. The wallet must be linked to the client before signIn. The two cards
 * saved through addCard are the ones WalletActivity must list. The card picked there is the one
 * the ride request later tries to pay the pending amount with. addCard returns the AddCardActivity
 * it drove, so the caller can wait for either the error text or the activity finishing.
 */
package com.galnodor.ui.wallet

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.PassengerTestSupport
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.models.AddressResult
import com.galnodor.row
import com.galnodor.ui.adapter.ServiceAdapter
import com.galnodor.ui.riderequest.ConfirmActivity
import com.galnodor.ui.riderequest.RideRequestActivityBase
import com.galnodor.ui.wallet.addCard.AddCardActivity
import com.galnodor.waitFor
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * A card with a bad number is refused, two good cards are added, one is picked as
 * the ride request's payment method, and credits are turned on with the balance covering them; a
 * pending amount paid with the card from the ride request is refused and stays pending.
 */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    @get:Rule val support = PassengerTestSupport("wallet")

    /**
     * Holder, expiry and CVV are the same for every call, so only the number decides whether the
     * form refuses. Saving may complete later, which is why the caller waits on the returned form.
     */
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
        // Sets saldo 25 and creditoMinimo 10; the credits switch is turned on later with this
        // balance.
        val wallet = support.create("Wallet", JSONObject().put("saldo", 25).put("creditoMinimo", 10))
        support.updateClient(JSONObject().put("wallet", TestBackend.pointer("Wallet", wallet)))
        support.signIn()

        // Differs from the accepted 4111111111111111 only in its last digit.
        val refused = addCard("4111111111111112")
        val error = refused.findViewById<TextView>(R.id.addCardError)
        waitFor("refusal") { error.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("Número de cartão inválido.", error.text.toString())

        // Each form must finish before the next one opens, so the cards are saved one after
        // another.
        for (number in listOf("4111111111111111", "5555555555554444")) {
            val form = addCard(number)
            waitFor("card saved") { form.takeIf { it.isFinishing } }
        }
        // Counted from the client row in the backend, not from any screen.
        assertEquals(2, support.client().getJSONArray("cards").length())

        // Opened from the ride request to choose how to pay.
        val request = Intent(support.app, WalletActivity::class.java).putExtra("backToSelect", true)
        val screen = Robolectric.buildActivity(WalletActivity::class.java, request).setup().get()
        // Waits until exactly the two saved cards are listed, so the tap below lands on a loaded
        // row.
        val cards = waitFor("saved cards") {
            screen.findViewById<RecyclerView>(R.id.cardList)?.takeIf { it.adapter?.itemCount == 2 }
        }
        val credits = screen.findViewById<SwitchMaterial>(R.id.creditsSwitch)
        // Setting isChecked calls the switch's change listener synchronously, so the session flag
        // can be checked with no wait.
        credits.isChecked = true
        assertTrue(support.app.sessionManager.isUsingCredits)

        // Row 1 is the second card saved; the session's cardId must equal that card's id in the
        // client's cards array.
        cards.row(1).itemView.findViewById<View>(R.id.cv_card).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(shadowOf(screen).resultIntent.getBooleanExtra(WalletActivity.PAYMENT_CHANGE_KEY, false))
        val session = support.app.sessionManager
        assertEquals("VD5cfPDBvE", session.paymentMethodId)
        assertEquals("mastercard", session.cardBrand)
        assertEquals(support.client().getJSONArray("cards").getJSONObject(1).getString("id"), session.cardId)

        // Takes the first city named São Paulo; JSONException is thrown if none exists.
        val city = TestBackend.find("Cidade", JSONObject().put("nome", "São Paulo")).getJSONObject(0).getString("objectId")
        // pendencia, cpf and cidade are written together in one update, before ConfirmActivity is
        // opened.
        support.updateClient(JSONObject().put("pendencia", 12.5).put("cpf", "52998224725").put("cidade", TestBackend.pointer("Cidade", city)))
        val origin = AddressResult().apply { name = "Praça da Sé"; address = name; location = LatLng(-23.5505, -46.6333) }
        val destination = AddressResult().apply { name = "Av. Paulista"; address = name; location = LatLng(-23.5614, -46.6559) }
        val confirm = Robolectric.buildActivity(ConfirmActivity::class.java,
            RideRequestActivityBase.buildRideIntent(support.app, origin, destination, null, Intent())).setup().get()
        // At least two services must be listed before the buttons are pressed.
        waitFor("services") { (confirm.findViewById<RecyclerView>(R.id.serviceList).adapter as? ServiceAdapter)?.itemCount?.takeIf { it >= 2 } }
        // Runs every main-looper task that falls due within the next 21 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        confirm.findViewById<View>(R.id.continueButton).performClick()
        confirm.findViewById<View>(R.id.requestRideButton).performClick()
        val sheet = waitFor("pending payment") { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.takeIf { it.isShowing } }
        sheet.findViewById<View>(R.id.pendingPay)!!.performClick()
        // The refusal is recognised by the prefix of the latest toast.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("Pagamento recusado") } }
        // A delta of 0.0 means the pendencia must stay exactly 12.5.
        assertEquals(12.5, support.client().getDouble("pendencia"), 0.0)
    }
}
