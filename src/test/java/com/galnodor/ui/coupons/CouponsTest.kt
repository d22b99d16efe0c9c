/*
 * Tests the coupon screen against the test backend. Cupom rows are created with a per-run code
 * suffix, and two of them are linked to the client before sign-in. The test then types codes into
 * the code box: an unknown code must raise an AlertDialog with coupons_not_found_code, and a known
 * code must grow the list, be stored as cupomAtivo on the client and become the session's
 * promotionId. It then opens a row's details. Finally it calls the list fragment and a bare
 * CouponListAdapter directly for repeated empty answers and row rebinding.
 */
package com.galnodor.ui.coupons

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.PassengerTestSupport
import com.galnodor.R
import com.galnodor.ui.adapter.CouponListAdapter
import com.galnodor.row
import com.galnodor.waitFor
import org.json.JSONObject
import com.parse.ParseObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A client with two coupons sees them, adds a third by its code (now in use), is refused a
 * code that doesn't exist, and opens a coupon's details.
 */
@RunWith(RobolectricTestRunner::class)
class CouponsTest {

    @get:Rule val support = PassengerTestSupport("coupons")
    /**
     * The last six digits of nanoTime make the codes unique per run, so a code left over from
     * another run can't satisfy a lookup.
     */
    private val suffix = System.nanoTime().toString().takeLast(6)

    /**
     * Each coupon is active, worth 5, expires on a far-off Parse Date so expiry doesn't hide it,
     * and can be read by everyone through its ACL. Returns the new objectId.
     */
    private fun coupon(code: String, title: String) = support.create("Cupom", JSONObject()
        .put("codigo", code).put("titulo", title).put("valor_desconto", 5).put("ativo", true)
        .put("data_expiracao", JSONObject().put("__type", "Date").put("iso", "2099-01-01T00:00:00.000Z"))
        .put("ACL", JSONObject().put("*", JSONObject().put("read", true))))

    @Test
    fun couponsListedAddedByCodeAndOpened() {
        val owned = listOf(coupon("UM$suffix", "Primeiro"), coupon("DOIS$suffix", "Segundo"))
        val third = coupon("TRES$suffix", "Terceiro")
        // The client's cupons field gets pointers to the two owned coupons; the third stays
        // unlinked until its code is entered.
        support.updateClient(JSONObject().put("cupons", support.pointers("Cupom", owned)))
        support.signIn()

        val screen = Robolectric.buildActivity(CouponsActivity::class.java).setup().visible().get()
        // The recycler is created with the screen, but the coupons load asynchronously, so this
        // waits for exactly two rows.
        val list = waitFor("two coupons") {
            screen.findViewById<RecyclerView>(R.id.couponsRecycler)?.takeIf { it.adapter?.itemCount == 2 }
        }

        val code = screen.findViewById<EditText>(R.id.codeboxEdittext)
        // A "nada" code with this run's suffix is never created, so the lookup finds nothing.
        code.setText("nada$suffix")
        screen.findViewById<View>(R.id.codeboxSubmit).performClick()
        // getLatestDialog returns null until a dialog appears, which lets waitFor poll on it.
        val refusal = waitFor("refusal") { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertEquals(screen.getString(R.string.coupons_not_found_code),
            refusal.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The refusal is dismissed so the next getLatestDialog-based step starts clean.
        refusal.dismiss()

        // The code is entered in lower case while it is stored as "TRES…". The list growing to 3
        // shows the lookup still finds it.
        code.setText("tres$suffix")
        screen.findViewById<View>(R.id.codeboxSubmit).performClick()
        waitFor("third coupon") { list.adapter?.itemCount?.takeIf { it == 3 } }
        assertEquals(3, support.client().getJSONArray("cupons").length())
        // The coupon added by code is the one in use, on the server and in the session.
        assertEquals(third, support.client().getString("cupomAtivo"))
        // The session's promotionId has to hold the same objectId the server stores, so both sides
        // agree on the coupon in use.
        assertEquals(third, support.app.sessionManager.promotionId)

        // Row 0 opens "Terceiro", so the coupon added by code is listed first.
        list.row(0).itemView.performClick()
        val details = shadowOf(screen).nextStartedActivity
        assertEquals(CouponsDescription::class.java.name, details.component?.className)
        val description = Robolectric.buildActivity(CouponsDescription::class.java, details).setup().get()
        assertEquals("Terceiro", description.findViewById<TextView>(R.id.titulo).text.toString())

        // Two empty answers in a row keep the empty page.
        val fragment = screen.supportFragmentManager.fragments.filterIsInstance<CouponsListFragment>().first()
        // Called twice with an empty list and null. The second call must leave the flipper on the
        // empty page instead of switching away.
        repeat(2) { fragment.showCoupons(emptyList(), null) }
        assertEquals(R.id.pageEmptyList, screen.findViewById<ViewFlipper>(R.id.couponsFlipper).currentView.id)

        // A row showing a coupon without a code shows no earlier coupon's code.
        val rows = CouponListAdapter(arrayListOf(ParseObject.create("Cupom").apply { put("codigo", "UM") }, ParseObject.create("Cupom")), fragment, null)
        val row = rows.onCreateViewHolder(list, 0)
        rows.onBindViewHolder(row, 0)
        rows.onBindViewHolder(row, 1)
        // The same holder is bound first to a coupon with code "UM" and then to one with no
        // codigo. The code text must be empty after the second bind. The click that follows must
        // simply not throw.
        assertEquals("", row.itemView.findViewById<TextView>(R.id.text_code).text.toString())
        // A tap on a row that has no place in the list yet is ignored.
        row.itemView.findViewById<View>(R.id.codebox_button_active).performClick()
    }
}
