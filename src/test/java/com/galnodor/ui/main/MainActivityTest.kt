/*
 * Tests MainActivity with a GPS fix at a fixed point and Geocoder shadowed by PlacesGeocoder,
 * which answers from PLACES. Two flows must start ConfirmActivity with origin and destination
 * extras: picking a searched place in the search dialog, and picking a point in SearchOnMap, whose
 * result is handed back to the home screen. A third test seeds a Room favourite and walks the
 * eight menu entries, recording the activity or fragment each one opens. Views inside the search
 * dialog are found by type through a recursive view search, and the main looper is idled after
 * each asynchronous step.
 */
package com.galnodor.ui.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.R
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.data.db.models.FavoriteAddress
import com.galnodor.models.AddressResult
import com.galnodor.ui.adapter.PlaceListAdapter
import com.galnodor.ui.drivers.DriverFragment
import com.galnodor.ui.riderequest.ConfirmActivity
import com.galnodor.ui.search.SearchOnMap
import com.galnodor.waitFor
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.util.Locale

/**
 * From the passenger's location, a destination found by search and one picked on
 * the map each open the ride request (ConfirmActivity) with that origin and destination; the
 * favourite route shows; each menu entry opens its screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.PlacesGeocoder::class])
class MainActivityTest {

    /** The platform geocoder, answering from [PLACES]: by name, and the nearest place to a point. */
    @Implements(Geocoder::class)
    class PlacesGeocoder {
        /**
         * Sorts every place by straight-line distance in degrees from the point and keeps the
         * first max. A point that matches a place exactly returns that place first.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> =
            PLACES.sortedBy { Math.hypot(it.latitude - latitude, it.longitude - longitude) }.take(max)

        /**
         * Case-insensitive substring match on the first address line, capped at max; "Ibirapuera"
         * matches only the park.
         */
        @Implementation
        fun getFromLocationName(name: String, max: Int): List<Address> =
            PLACES.filter { it.getAddressLine(0).contains(name, ignoreCase = true) }.take(max)
    }

    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Equal to the Avenida Paulista entry in PLACES, so reverse-geocoding the origin lands exactly
     * on that place.
     */
    private val here = LatLng(-23.5614, -46.6559)

    @Before
    fun setUp() {
        // Both location permissions are granted before any activity starts, so MainActivity can
        // read the fix during setup.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix is stamped with the current time, so a check on how recent a location is accepts
        // it.
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = here.latitude
            longitude = here.longitude
            time = System.currentTimeMillis()
        })
    }

    @Test
    fun searchedDestinationOpensTheRideRequest() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = openSearch(home)
        val input = findInput(dialog)
        input.setText("Ibirapuera")
        val list = findList(dialog)
        // Waits both for the results adapter to replace whatever the dialog showed first and for
        // row 0 to be laid out.
        waitFor { list.adapter is PlaceListAdapter && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // Destructures the (origin, destination) pair from the ConfirmActivity intent.
        val (origin, destination) = rideRequest(home)
        assertEquals(here, origin.location)
        // The expected destination is the park's coordinates from PLACES.
        assertEquals(LatLng(-23.5874, -46.6576), destination.location)
    }

    @Test
    fun destinationPickedOnTheMapOpensTheRideRequest() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = findList(openSearch(home))
        // The last row of the dialog's list is the pick-on-map entry, so its position is computed
        // from the item count.
        waitFor { list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1) != null }
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.performClick()

        // The map picker is started for a result; its intent is replayed into a hand-built
        // SearchOnMap.
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(SearchOnMap::class.java.name, pick.intent.component!!.className)
        val picker = Robolectric.buildActivity(SearchOnMap::class.java, pick.intent).setup().get()
        idle()
        // The passenger drags the map to the destination.
        var map: GoogleMap? = null
        (picker.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // getMapAsync delivers the map through the main looper, so map stays null until the looper
        // is idled.
        idle()
        val target = LatLng(-23.5505, -46.6333)
        // Centering on Praça da Sé's exact coordinates makes the nearest-place geocoder return
        // that place, whose address line is awaited next.
        map!!.moveCamera(CameraUpdateFactory.newLatLng(target))
        val address = picker.findViewById<TextView>(R.id.tv_address)
        waitFor { address.text.toString() == "Praça da Sé - São Paulo" }
        picker.findViewById<android.view.View>(R.id.btn_continue).performClick()

        val result = shadowOf(picker)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Robolectric doesn't route results between activities, so the picker's code and intent
        // are delivered to home by hand.
        shadowOf(home).receiveResult(pick.intent, result.resultCode, result.resultIntent)
        val (origin, destination) = rideRequest(home)
        assertEquals(here, origin.location)
        assertEquals(target, destination.location)
    }

    @Test
    fun favouriteShowsAndMenuOpensEachScreen() {
        // The favourite is inserted before MainActivity is built, so the list's first load
        // includes it.
        AppRoomDatabase.getDatabase(app).favoriteAddressDao().insert(FavoriteAddress().apply {
            originAddress = "Rua Augusta, 1000"
            originLat = here.latitude
            originLng = here.longitude
            destinationAddress = "Parque Ibirapuera"
            destinationLat = -23.5874
            destinationLng = -46.6576
            recurrence = 2
        })
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val favorites = home.findViewById<RecyclerView>(R.id.listFavorites)
        waitFor { favorites.findViewHolderForAdapterPosition(0) != null }
        val row = favorites.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Parque Ibirapuera", row.findViewById<TextView>(R.id.txt_destination_address).text.toString())

        val screens = mutableListOf<String>()
        // Index 0 to 7 follows the menu's item order; the menu is reopened each time because a
        // click closes it.
        for (index in 0 until 8) {
            home.findViewById<android.view.View>(R.id.menuBtn).performClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(index))
            idle()
            // An entry that starts no activity is recorded by the class of the last fragment
            // added, which is how the drivers entry is told apart.
            screens += shadowOf(home).nextStartedActivity?.component?.className?.substringAfterLast('.')
                ?: home.supportFragmentManager.fragments.last().javaClass.simpleName
        }
        assertEquals(
            listOf("RideHistoryActivity", "RideScheduleActivity", "WalletActivity", "CouponsActivity",
                DriverFragment::class.java.simpleName, "NotificationsActivity", "SettingsActivity", "ShareActivity"),
            screens
        )
    }

    private fun openSearch(home: MainActivity): AlertDialog {
        home.findViewById<android.view.View>(R.id.cardSearchDestiny).performClick()
        idle()
        // The search is shown as an AlertDialog, and its views are reached through its decor view.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun findInput(dialog: AlertDialog): EditText =
        dialog.window!!.decorView.findViewsOf(EditText::class.java).first()

    private fun findList(dialog: AlertDialog): RecyclerView =
        dialog.window!!.decorView.findViewsOf(RecyclerView::class.java).first()

    /**
     * Depth-first search that returns matching views in child order. It keeps descending below a
     * match only when the match isn't itself a ViewGroup of the wanted type.
     */
    private fun <T> android.view.View.findViewsOf(type: Class<T>): List<T> = when {
        type.isInstance(this) -> listOf(type.cast(this)!!)
        this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findViewsOf(type) }
        else -> emptyList()
    }

    private fun rideRequest(home: MainActivity): Pair<AddressResult, AddressResult> {
        val intent: Intent = shadowOf(home).nextStartedActivity
        assertEquals(ConfirmActivity::class.java.name, intent.component!!.className)
        // Both extras must be present; a missing one fails at !!.
        return intent.getParcelableExtra<AddressResult>("origin")!! to intent.getParcelableExtra<AddressResult>("destination")!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    companion object {
        private fun place(line: String, latitude: Double, longitude: Double) = Address(Locale("pt", "BR")).apply {
            setAddressLine(0, line)
            // featureName is the text before " - ", for example "Praça da Sé".
            featureName = line.substringBefore(" - ")
            this.latitude = latitude
            this.longitude = longitude
        }

        val PLACES = listOf(
            place("Parque Ibirapuera - São Paulo", -23.5874, -46.6576),
            place("Praça da Sé - São Paulo", -23.5505, -46.6333),
            place("Avenida Paulista, 1578 - São Paulo", -23.5614, -46.6559)
        )
    }
}
