package com.galnodor.ui.ride

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.models.DriverModel
import com.galnodor.ui.ride.rating.RatingActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The rating job: a finished ride gets two stars, one complaint, the driver blocked and no
 * comment (the screen sends an empty comment as it is); the server keeps all of it, and the screen
 * goes on to the in-app review. A car ride is rated without a helmet row; a motorcycle ride rates
 * the driver, the motorcycle and the helmet.
 */
@RunWith(RobolectricTestRunner::class)
class RatingTest {

    private val support = RideTestSupport("rating")

    @After
    fun clean() = support.clean("Avaliacao" to support.rating(rideId)?.getString("objectId"))

    private lateinit var rideId: String

    @Test
    fun lowRatingWithComplaintBlocksTheDriver() {
        rideId = support.finishedRide("KKmNHsKvow")
        val activity = Robolectric.buildActivity(RatingActivity::class.java, support.ratingIntent(rideId))
            .setup().visible().get()
        support.await("the ride's total") { activity.findViewById<TextView>(R.id.price_avaliar).text.takeIf { it.contains("30") } }
        val list = support.await("the achievements") { activity.findViewById<RecyclerView>(R.id.achievementsList).takeIf { it.adapter != null } }
        // A car ride rates the driver and the car, with no helmet.
        assertEquals("Avalie o carro", activity.findViewById<TextView>(R.id.text_moto).text.toString())
        assertTrue(activity.findViewById<View>(R.id.rating_moto).isShown)
        assertFalse(activity.findViewById<View>(R.id.rating_helmet).isShown)

        activity.findViewById<RatingBar>(R.id.rating_corrida).rating = 2f
        val blackList = activity.findViewById<CheckBox>(R.id.check_box_black_list)
        assertTrue(blackList.isShown)
        blackList.isChecked = true
        val late = support.await("the complaint") {
            list.measure(0, 0)
            list.layout(0, 0, 1080, 2000)
            (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
                .map { it.findViewById<TextView>(R.id.text_view_achievement) }.firstOrNull { it.text == "Atrasou" }
        }
        late.performClick()
        activity.findViewById<Button>(R.id.bt_enviar).performClick()

        val rating = support.await("the stored rating") { support.rating(rideId) }
        assertEquals(2.0, rating.getDouble("nota"), 0.0)
        assertEquals("", rating.getString("comentario"))
        val complaint = TestBackend.find("Achievement", JSONObject().put("nome", "Atrasou")).getJSONObject(0).getString("objectId")
        assertEquals(complaint, rating.getJSONArray("achievements").getString(0))
        assertEquals(support.driverId, support.client().getJSONArray("blackList").getString(0))
        // No Play Store here: the in-app review fails and the screen offers to retry or leave.
        val review = support.await("the review's failure dialog") { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        assertEquals(activity.getString(R.string.rating_error_title), shadowOf(review).title)
    }

    @Test
    fun motorcycleRideRatesTheMotorcycleAndTheHelmet() {
        rideId = support.finishedRide("KKmNHsKvow")
        val intent = support.ratingIntent(rideId)
        val service = DriverModel().apply { id = "moto-service"; vehicle = "moto" }
        AppRoomDatabase.getDatabase(support.app).serviceDao().insertAll(listOf(service.toEntity()))
        support.app.sessionManager.setSelectedService(service)
        val activity = Robolectric.buildActivity(RatingActivity::class.java, intent).setup().visible().get()
        support.await("the ride's total") { activity.findViewById<TextView>(R.id.price_avaliar).text.takeIf { it.contains("30") } }
        assertEquals("Avalie a moto", activity.findViewById<TextView>(R.id.text_moto).text.toString())

        activity.findViewById<RatingBar>(R.id.rating_corrida).rating = 4f
        activity.findViewById<RatingBar>(R.id.rating_moto).apply { assertTrue(isShown) }.rating = 3f
        activity.findViewById<RatingBar>(R.id.rating_helmet).apply { assertTrue(isShown) }.rating = 2f
        activity.findViewById<Button>(R.id.bt_enviar).performClick()

        val rating = support.await("the stored rating") { support.rating(rideId) }
        assertEquals(listOf(4.0, 3.0, 2.0), listOf("nota", "notaVeiculo", "notaCapacete").map { rating.getDouble(it) })
    }
}
