/*
 * Tests DriverFragment inside a bare AppCompatActivity whose content is a full-size button that
 * counts clicks, with the fragment added over it. Taxista rows become the client's favoriteDrivers
 * and blackList, and the app's settings are loaded as the splash would, so both tabs exist. The
 * test checks the tabs and the opaque header that swallows taps, removes one favourite through its
 * dialog, calls the list page directly for repeated empty answers, switches to the blocked tab,
 * and checks the info dialog closes with the fragment. Last, a locally built Driver opens
 * DriverDetailsActivity.
 */
package com.galnodor.ui.drivers

import android.graphics.PixelFormat
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galnodor.PassengerTestSupport
import com.galnodor.R
import com.galnodor.core.config.AppConfig
import com.galnodor.models.Driver
import com.galnodor.row
import com.galnodor.ui.driverdetails.DriverDetailsActivity
import com.galnodor.utils.AppUtils
import com.galnodor.waitFor
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowDialog

/**
 * With two favourite drivers and one blocked, both tabs show over the home screen
 * (which takes none of their clicks), one favourite is taken off the list, and a driver's details open.
 */
@RunWith(RobolectricTestRunner::class)
class DriversTest {

    @get:Rule val support = PassengerTestSupport("drivers")

    /**
     * Creates a Taxista that everyone can read, with a fixed plate and model, and returns its
     * objectId.
     */
    private fun driver(name: String) = support.create("Taxista", JSONObject().put("nome", name)
        .put("placa", "DRV0000").put("modelo", "Hatch").put("ACL", JSONObject().put("*", JSONObject().put("read", true))))

    @Test
    fun favouriteAndBlockedListsAndDriverDetails() {
        val favourites = listOf(driver("Ana"), driver("Bia"))
        val blocked = driver("Caio")
        // Both client fields are plain arrays of objectIds, not pointers.
        support.updateClient(JSONObject().put("favoriteDrivers", org.json.JSONArray(favourites))
            .put("blackList", org.json.JSONArray(listOf(blocked))))
        support.signIn()
        // The app's settings (seeded with both lists on), as the splash loads them.
        runBlocking { AppConfig(support.app.sessionManager).load(AppUtils.getSHA(support.app)).getOrThrow() }

        // visible() attaches the window, so views get real sizes. The header's width and top used
        // for the touch point depend on that.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().visible().get()
        var homeClicks = 0
        // The button fills the content frame, and the fragment is added on top of it in the same
        // container. Any tap that falls through the fragment would raise homeClicks.
        host.setContentView(FrameLayout(host).apply { addView(Button(host).apply { text = "Para onde vamos?"; setOnClickListener { homeClicks++ } }) })
        val screen = DriverFragment()
        // commitNow runs the transaction at once, so the tabs can be found on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        val tabs = host.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(2, tabs.tabCount)
        assertEquals(host.getString(R.string.favorite_drivers), tabs.getTabAt(0)!!.text)

        val list = waitFor("favourite drivers") {
            host.findViewById<RecyclerView>(R.id.driversRecycler)?.takeIf { it.adapter?.itemCount == 2 }
        }
        // The screen hides the home screen under it, and a tap on its title row stays on it.
        val header = host.findViewById<View>(R.id.infoButton).parent as View
        // The header row's parent has to draw an opaque background, otherwise the button
        // underneath would show through.
        assertEquals(PixelFormat.OPAQUE, (header.parent as View).background.opacity)
        // Down and then up at the header's centre are dispatched from the content root.
        // Hit-testing therefore runs through the whole stack, fragment first, as a real tap would.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            host.findViewById<View>(android.R.id.content).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, header.width / 2f, header.top + header.height / 2f, 0))
        }
        // Idling runs any click that was posted, so a zero count really means the button was never
        // clicked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, homeClicks)
        // Tapping the first row's select button opens a confirmation, and its positive button
        // removes that favourite on the server and from the list.
        list.row(0).itemView.findViewById<View>(R.id.button_select).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("one favourite left") { list.adapter?.itemCount?.takeIf { it == 1 } }
        assertEquals(1, support.client().getJSONArray("favoriteDrivers").length())

        // Two "no drivers" answers in a row keep the empty view.
        val favouritesPage = screen.childFragmentManager.fragments.filterIsInstance<DriverListFragment>().first { it.type != "blackList" }
        // The favourites page is picked as the DriverListFragment whose type isn't "blackList".
        // Calling hideDrivers twice must keep the flipper on ll_no_drivers.
        repeat(2) { favouritesPage.hideDrivers() }
        assertEquals(R.id.ll_no_drivers, favouritesPage.requireView().findViewById<ViewFlipper>(R.id.driversFlipper).currentView.id)

        // Page 1 is created only when the pager moves to it, so the blocked list is searched for
        // afresh inside the wait.
        host.findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        waitFor("blocked driver") {
            host.supportFragmentManager.fragments.first().childFragmentManager.fragments
                .filterIsInstance<DriverListFragment>().firstOrNull { it.type == "blackList" }?.view?.findViewById<RecyclerView>(R.id.driversRecycler)
                ?.takeIf { it.adapter?.itemCount == 1 }
        }

        // The info dialog goes when the screen is closed.
        host.findViewById<View>(R.id.infoButton).performClick()
        val info = ShadowDialog.getLatestDialog()
        // The info button opens a dialog, and removing the fragment must dismiss it instead of
        // leaving it over the host.
        assertTrue(info.isShowing)
        host.supportFragmentManager.beginTransaction().remove(screen).commitNow()
        assertFalse(info.isShowing)

        // Built in memory, with no backend row. 26 months of service shows as "2+" (26 / 12 = 2
        // whole years), and the two document entries give two rows.
        val detailsDriver = Driver().apply {
            name = "Caio"
            avaliation = 4.75
            rides = 30
            serviceTimeInMonths = 26
            driverDocs = hashMapOf("driversLicense" to "ok", "criminalRecord" to "ok")
        }
        val details = Robolectric.buildActivity(DriverDetailsActivity::class.java,
            DriverDetailsActivity.createIntent(support.app, detailsDriver)).setup().get()
        assertEquals("Caio", details.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("2+", details.findViewById<TextView>(R.id.tvTime).text.toString())
        assertEquals(2, details.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
