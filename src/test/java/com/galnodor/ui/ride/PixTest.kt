package com.galnodor.ui.ride

import android.content.ClipboardManager
import android.content.Context
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import com.galnodor.R
import com.galnodor.TestBackend
import com.galnodor.ui.main.MainActivity
import com.galnodor.ui.pix.PixActivity
import com.galnodor.ui.ride.rating.RatingActivity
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
 * The Pix job: rating a finished ride paid by Pix opens the Pix payment; the screen shows the
 * code and the amount, copies the code, and goes home once the bank confirms the payment.
 */
@RunWith(RobolectricTestRunner::class)
class PixTest {

    private val support = RideTestSupport("pix")
    private lateinit var rideId: String

    @After
    fun clean() {
        TestBackend.find("PagamentoPix", JSONObject().put("corrida", TestBackend.pointer("Corrida", rideId)))
            .let { rows -> (0 until rows.length()).forEach { TestBackend.delete("PagamentoPix", rows.getJSONObject(it).getString("objectId")) } }
        support.clean("Avaliacao" to support.rating(rideId)?.getString("objectId"))
    }

    @Test
    fun ratedPixRideIsPaid() {
        rideId = support.finishedRide("f42a780b3c")
        val rating = Robolectric.buildActivity(RatingActivity::class.java, support.ratingIntent(rideId))
            .setup().visible().get()
        support.await("the ride's total") { rating.findViewById<TextView>(R.id.price_avaliar).text.takeIf { it.contains("30") } }
        rating.findViewById<RatingBar>(R.id.rating_corrida).rating = 5f
        rating.findViewById<Button>(R.id.bt_enviar).performClick()
        val payment = support.await("the Pix screen") { shadowOf(rating).nextStartedActivity }
        assertEquals(PixActivity::class.java.name, payment.component?.className)
        assertEquals(30.0, payment.getDoubleExtra("ridePrice", 0.0), 0.0)

        val pix = Robolectric.buildActivity(PixActivity::class.java, payment).setup().visible().get()
        val code = support.await("the Pix code") { pix.findViewById<TextView>(R.id.pixCode).text.toString().takeIf { it.isNotEmpty() } }
        assertTrue(code.startsWith("000201") && code.contains("br.gov.bcb.pix"))
        assertTrue(pix.findViewById<TextView>(R.id.pixAmount).text.contains("30"))
        pix.findViewById<Button>(R.id.pixCopyButton).performClick()
        val clipboard = pix.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        TestBackend.request("POST", "/functions/standInPixPaid", JSONObject().put("pixKey", code))
        val home = support.await("home after the payment") {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS)
            shadowOf(pix).nextStartedActivity
        }
        assertEquals(MainActivity::class.java.name, home.component?.className)
        assertTrue(pix.isFinishing)
    }
}
