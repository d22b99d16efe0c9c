/*
 * Tests RatingActivity on finished rides created by the support rule. The test sets ratings on the
 * RatingBars, picks complaints from the achievements list, sends, and reads the stored rating back
 * from the backend. The list only shows complaints for rows that carry a rating, so each pick
 * waits for the complaint to appear after the rating is set. A car ride hides the helmet row, and
 * a motorcycle service inserted into Room turns on the vehicle and helmet rows. A Pix-paid ride
 * goes on to PixActivity, which is followed until the backend reports the payment and the screen
 * goes home.
 */
package com.galnodor.ui.ride

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.PassengerTestSupport
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.models.DriverModel
import com.galnodor.row
import com.galnodor.ui.main.MainActivity
import com.galnodor.ui.pix.PixActivity
import com.galnodor.ui.ride.rating.RatingActivity
import com.galnodor.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * A finished ride gets two stars, one complaint, the driver blocked and no
 * comment (the screen sends an empty comment as it is); the server keeps all of it, and the screen
 * goes on to the in-app review. A car ride is rated without a helmet row; a motorcycle ride rates
 * the driver, the motorcycle and the helmet. A row offers its complaints only once it is rated. A ride paid by Pix goes on to the Pix payment: the
 * screen shows the code and the amount, copies the code, and goes home once the bank confirms it.
 */
@RunWith(RobolectricTestRunner::class)
class RatingTest {

    @get:Rule val support = PassengerTestSupport("rating")

    /**
     * The achievements adapter is set only after the ride's data loads, so the list is returned
     * once it has one.
     */
    private fun achievements(activity: RatingActivity) =
        waitFor("the achievements") { activity.findViewById<RecyclerView>(R.id.achievementsList).takeIf { it.adapter != null } }

    /** The complaints and compliments the list shows, by name. */
    private fun shown(list: RecyclerView): Map<String, TextView> =
        (0 until (list.adapter?.itemCount ?: 0)).map { list.row(it).itemView.findViewById<TextView>(R.id.text_view_achievement) }
            .associateBy { it.text.toString() }

    @Test
    fun lowRatingWithComplaintBlocksTheDriver() {
        // finishedRide takes the key of the driver to use and returns the new ride's id.
        val rideId = support.finishedRide("KKmNHsKvow")
        val activity = support.openRating(rideId)
        val list = achievements(activity)
        // A car ride rates the driver and the car, with no helmet.
        assertEquals("Avalie o carro", activity.findViewById<TextView>(R.id.text_moto).text.toString())
        // isShown demands that the view and all its parents are visible, not just the view itself.
        assertTrue(activity.findViewById<View>(R.id.rating_moto).isShown)
        assertFalse(activity.findViewById<View>(R.id.rating_helmet).isShown)

        activity.findViewById<RatingBar>(R.id.rating_corrida).rating = 2f
        val blackList = activity.findViewById<CheckBox>(R.id.check_box_black_list)
        assertTrue(blackList.isShown)
        // The block-driver checkbox shows at this low rating and is ticked, so sending adds the
        // driver to the client's blackList.
        blackList.isChecked = true
        // Only the rated driver's complaints: the unrated car offers none, and a car has no helmet.
        val complaints = waitFor("the complaint") { shown(list).takeIf { "Atrasou" in it } }
        // At this point only the driver has a rating, so exactly that driver's two complaints are
        // listed.
        assertEquals(setOf("Direção perigosa", "Atrasou"), complaints.keys)
        complaints.getValue("Atrasou").performClick()
        activity.findViewById<RatingBar>(R.id.rating_moto).rating = 2f
        // Rating the car brings in its complaints, and a helmet complaint must still be absent on
        // a car ride.
        assertFalse("Capacete sujo" in waitFor("the car's complaint") { shown(list).keys.takeIf { "Veículo sujo" in it } })
        activity.findViewById<Button>(R.id.bt_enviar).performClick()

        // support.rating returns null until the backend holds a rating for the ride, so waitFor
        // polls on it.
        val rating = waitFor("the stored rating") { support.rating(rideId) }
        assertEquals(2.0, rating.getDouble("nota"), 0.0)
        // No comment was typed, and the stored comentario is the empty string.
        assertEquals("", rating.getString("comentario"))
        val complaint = TestBackend.find("Achievement", JSONObject().put("nome", "Atrasou")).getJSONObject(0).getString("objectId")
        // The rating stores the chosen complaint by its Achievement objectId, looked up by name.
        assertEquals(complaint, rating.getJSONArray("achievements").getString(0))
        // The blocked driver is the ride's driver from the support rule.
        assertEquals(support.driverId, support.client().getJSONArray("blackList").getString(0))
        // No Play Store here: the in-app review fails and the screen offers to retry or leave.
        val review = waitFor("the review's failure dialog") { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        // The failure dialog is matched by its title string.
        assertEquals(activity.getString(R.string.rating_error_title), shadowOf(review).title)
    }

    @Test
    fun motorcycleRideRatesTheMotorcycleAndTheHelmet() {
        val rideId = support.finishedRide("KKmNHsKvow")
        // A service with vehicle "moto" is put into Room and passed to openRating, so the screen
        // treats the ride as a motorcycle ride.
        val service = DriverModel().apply { id = "moto-service"; vehicle = "moto" }
        AppRoomDatabase.getDatabase(support.app).serviceDao().insertAll(listOf(service.toEntity()))
        val activity = support.openRating(rideId, service)
        val list = achievements(activity)
        assertEquals("Avalie a moto", activity.findViewById<TextView>(R.id.text_moto).text.toString())

        activity.findViewById<RatingBar>(R.id.rating_corrida).rating = 4f
        activity.findViewById<RatingBar>(R.id.rating_moto).apply { assertTrue(isShown) }.rating = 3f
        val helmet = activity.findViewById<RatingBar>(R.id.rating_helmet).apply { assertTrue(isShown) }
        helmet.rating = 2f
        // A helmet rating of 2 brings "Capacete sujo" into the list.
        waitFor("the helmet's complaint") { shown(list)["Capacete sujo"] }.performClick()
        // A complaint hidden by a better rating comes back unchosen.
        helmet.rating = 5f
        // A rating of 5 removes the complaint from the list.
        waitFor("the complaint hidden") { ("Capacete sujo" !in shown(list)).takeIf { it } }
        helmet.rating = 2f
        // Rating 2 again brings the row back, and it must not still be selected from before.
        assertFalse(waitFor("the complaint again") { shown(list)["Capacete sujo"] }.isSelected)
        activity.findViewById<Button>(R.id.bt_enviar).performClick()

        val rating = waitFor("the stored rating") { support.rating(rideId) }
        // The three ratings land in three separate fields: nota, notaVeiculo and notaCapacete.
        assertEquals(listOf(4.0, 3.0, 2.0), listOf("nota", "notaVeiculo", "notaCapacete").map { rating.getDouble(it) })
    }

    @Test
    fun ratedPixRideIsPaid() {
        // This ride uses a different driver key from the other tests, and the Pix step depends on
        // it.
        val rideId = support.finishedRide("f42a780b3c")
        // PagamentoPix rows pointing at this ride are removed after the test, so a later run
        // starts unpaid.
        support.removeAfter("PagamentoPix", JSONObject().put("corrida", TestBackend.pointer("Corrida", rideId)))
        val rating = support.openRating(rideId)
        rating.findViewById<RatingBar>(R.id.rating_corrida).rating = 5f
        rating.findViewById<Button>(R.id.bt_enviar).performClick()
        val payment = waitFor("the Pix screen") { shadowOf(rating).nextStartedActivity }
        assertEquals(PixActivity::class.java.name, payment.component?.className)
        // The rated ride's price reaches the Pix screen as a 30.0 extra.
        assertEquals(30.0, payment.getDoubleExtra("ridePrice", 0.0), 0.0)

        val pix = Robolectric.buildActivity(PixActivity::class.java, payment).setup().visible().get()
        val code = waitFor("the Pix code") { pix.findViewById<TextView>(R.id.pixCode).text.toString().takeIf { it.isNotEmpty() } }
        // Checks only a fixed prefix and a fixed identifier inside the code, not the whole
        // payload.
        assertTrue(code.startsWith("000201") && code.contains("br.gov.bcb.pix"))
        assertTrue(pix.findViewById<TextView>(R.id.pixAmount).text.contains("30"))
        pix.findViewById<Button>(R.id.pixCopyButton).performClick()
        val clipboard = pix.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button puts exactly the shown code on the system clipboard.
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // The backend function marks the payment for this code as paid.
        TestBackend.request("POST", "/functions/standInPixPaid", JSONObject().put("pixKey", code))
        val home = waitFor("home after the payment") {
            // Each poll advances the main looper by up to six seconds, so delayed status checks on
            // the Pix screen get to run.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS)
            shadowOf(pix).nextStartedActivity
        }
        assertEquals(MainActivity::class.java.name, home.component?.className)
        // Going home also finishes the Pix screen, so back can't return to a paid charge.
        assertTrue(pix.isFinishing)
    }
}
