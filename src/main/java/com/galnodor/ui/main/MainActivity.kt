/*
 * Runs the home screen around one piece of state, origin, which a location fix sets and every ride
 * start reads. The location comes from the newest last known fix or, failing that, the first
 * update from any enabled provider. The fix is shown on the map once the map is ready and replaced
 * by a geocoded address found on a background thread. Rides start from the favourites list, the
 * quick-ride button, the search dialog or the map picker, all through startRide. mainHandler
 * carries background results back to the main thread and is cleared in onDestroy.
 */
package com.galnodor.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.R
import com.galnodor.core.GeoCoder
import com.galnodor.core.PermissionManager
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.data.db.models.FavoriteAddress
import com.galnodor.databinding.HomeMapBinding
import com.galnodor.models.AddressResult
import com.galnodor.ui.adapter.FavoriteAddressAdapter
import com.galnodor.ui.adapter.FavoritesAdapter
import com.galnodor.ui.adapter.PlaceListAdapter
import com.galnodor.ui.base.BaseActivity
import com.galnodor.ui.coupons.CouponsActivity
import com.galnodor.ui.drivers.DriverFragment
import com.galnodor.ui.historic.RideHistoryActivity
import com.galnodor.ui.notification.NotificationsActivity
import com.galnodor.ui.riderequest.RideRequestActivityBase
import com.galnodor.ui.schedule.RideScheduleActivity
import com.galnodor.ui.search.SearchOnMap
import com.galnodor.ui.settings.SettingsActivity
import com.galnodor.ui.share.ShareActivity
import com.galnodor.ui.wallet.WalletActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.concurrent.thread

/**
 * The home screen: the map at the passenger's location, the favourite routes, the destination
 * search (by text or by picking a point on the map) that starts a ride request, and the menu to
 * the other screens.
 */
class MainActivity : BaseActivity(), OnMapReadyCallback {

    private lateinit var binding: HomeMapBinding
    private lateinit var permissions: PermissionManager
    /**
     * Carries geocoder results and the debounced search onto the main thread; onDestroy removes
     * all of its callbacks so nothing runs against a destroyed activity.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Null until onMapReady, and showOnMap does nothing before then; onMapReady then replays the
     * current origin.
     */
    private var map: GoogleMap? = null
    /**
     * Kept so that each new fix replaces the previous marker instead of adding another.
     */
    private var userMarker: Marker? = null
    /**
     * Kept so that startRide, pickOnMap and onDestroy can close the open search dialog.
     */
    private var searchDialog: AlertDialog? = null

    /** Where the passenger is: the origin of every ride started here. */
    private var origin: AddressResult? = null

    /** Waits for the first fix when no provider has a last known one. */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Unregistering on the first fix makes this a one-shot request across every provider
            // it was registered with.
            locationManager().removeUpdates(this)
            showLocation(location)
        }
    }

    /** SearchOnMap's answer: the origin sent and the destination picked. */
    private val mapPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data ?: return@registerForActivityResult
        // A missing data intent and a non-OK result code both end here without starting a ride.
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        val destination = data.getParcelableExtra<AddressResult>("destination")
        // A ride starts only if the picker returned an origin and a destination that has a
        // location; otherwise the result is dropped.
        data.getParcelableExtra<AddressResult>("origin")?.takeIf { destination?.location != null }?.let {
            startRide(it, destination)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HomeMapBinding.inflate(layoutInflater)
        setContentView(binding.root)
        permissions = PermissionManager(this)

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?)?.getMapAsync(this)
        binding.listFavorites.layoutManager = LinearLayoutManager(this)
        binding.cardSearchDestiny.setOnClickListener { showDestinationSearch() }
        // The quick ride starts with no destination and shows a message instead if no origin is
        // known yet.
        binding.fabFastRace.setOnClickListener { withOrigin { startRide(it, null) } }
        binding.focusMyLocation.setOnClickListener { locate() }
        binding.menuBtn.setOnClickListener { showMenu(it) }

        if (intent.getBooleanExtra(EXTRA_WAS_SCHEDULED, false)) {
            showMessage(R.string.home_ride_scheduled)
        }
        locate()
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume so that changes made while the screen was away show up; the DAO
        // is read on the main thread.
        showFavorites(AppRoomDatabase.getDatabase(this).favoriteAddressDao().all)
    }

    override fun onDestroy() {
        searchDialog?.dismiss()
        mainHandler.removeCallbacksAndMessages(null)
        // Removes the one-shot listener in case no fix arrived before the activity closed.
        locationManager().removeUpdates(locationListener)
        super.onDestroy()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style))
        // Replays a fix that arrived before the map was ready.
        origin?.location?.let { showOnMap(it) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Retries locate only for this manager's request code and only once permission is granted;
        // a denial leaves origin null.
        if (requestCode == PermissionManager.REQUEST_CODE && this.permissions.hasPermission()) locate()
    }

    private fun locationManager() = getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * The newest last known fix of the enabled providers; without one, waits for the first fix.
     */
    @SuppressLint("MissingPermission")
    private fun locate() {
        if (permissions.isPermissionMissing()) {
            permissions.requestPermission()
            return
        }
        val manager = locationManager()
        val providers = manager.getProviders(true)
        // Takes the most recent cached fix by timestamp, skipping providers that have none; for
        // example, a gps fix at time 1000 and a network fix at 2000 gives the network fix.
        val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (last != null) {
            showLocation(last)
        } else {
            // Registers the same listener with every enabled provider, and the first one to report
            // removes them all; with no enabled provider nothing is registered and origin stays
            // null.
            providers.forEach { manager.requestLocationUpdates(it, 0L, 0f, locationListener, Looper.getMainLooper()) }
        }
    }

    /** The fix becomes the origin at once; its address follows when the geocoder answers. */
    private fun showLocation(location: Location) {
        val point = LatLng(location.latitude, location.longitude)
        val label = getString(R.string.current_location)
        // Origin is replaced at once by a label-only address, so a ride can start before geocoding
        // finishes.
        origin = AddressResult().apply {
            name = label
            this.location = point
        }
        showOnMap(point)
        thread {
            val place = GeoCoder.lookup(point.latitude, point.longitude, label)
            // The geocoded place is applied only if origin still holds this point, so a lookup
            // overtaken by a newer fix is dropped; LatLng equality compares coordinates.
            mainHandler.post { if (origin?.location == point) origin = place }
        }
    }

    private fun showOnMap(point: LatLng) {
        val googleMap = map ?: return
        userMarker?.remove()
        userMarker = googleMap.addMarker(MarkerOptions().position(point).title(getString(R.string.current_location)))
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, ZOOM))
    }

    private fun showFavorites(favorites: List<FavoriteAddress>) {
        // A new adapter is built on each call; tapping a favourite starts its stored route, with
        // both ends rebuilt from the stored coordinates.
        binding.listFavorites.adapter = FavoriteAddressAdapter(favorites) { favorite ->
            startRide(
                place(favorite.originAddress, favorite.originLat, favorite.originLng),
                place(favorite.destinationAddress, favorite.destinationLat, favorite.destinationLng)
            )
        }
    }

    /**
     * The stored text serves as both the name and the address of the rebuilt place.
     */
    private fun place(text: String?, latitude: Double, longitude: Double) = AddressResult().apply {
        name = text
        address = text
        location = LatLng(latitude, longitude)
    }

    private fun withOrigin(block: (AddressResult) -> Unit) {
        // Runs block only when an origin is known; otherwise it shows the location-unknown
        // message.
        origin?.let(block) ?: showMessage(R.string.home_location_unknown)
    }

    private fun startRide(from: AddressResult, destination: AddressResult?) {
        searchDialog?.dismiss()
        // The activity's own intent is passed along to buildRideIntent together with both ends.
        startActivity(RideRequestActivityBase.buildRideIntent(this, from, destination, null, intent))
    }

    /**
     * A dialog with a search field. Before the passenger types, it lists the favourite
     * destinations; then the places matching the text. Both lists end with "select on the map".
     */
    private fun showDestinationSearch() {
        withOrigin { from ->
            val input = EditText(this).apply {
                setHint(R.string.home_search_hint)
                isSingleLine = true
            }
            val list = RecyclerView(this).apply { layoutManager = LinearLayoutManager(this@MainActivity) }
            val content = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(input)
                addView(list)
            }
            // A sentinel row that onPlace compares by identity, so only this exact object opens
            // the map picker, even if a search result carries the same name.
            val mapRow = AddressResult().apply { name = getString(R.string.hints_select_device_from_map) }
            val onPlace = { place: AddressResult -> if (place === mapRow) pickOnMap(from) else startRide(from, place) }

            // Favourites are listed by their destination only, read from the database on the main
            // thread.
            val favorites = AppRoomDatabase.getDatabase(this).favoriteAddressDao().all
                .map { place(it.destinationAddress, it.destinationLat, it.destinationLng) }
            list.adapter = FavoritesAdapter(ArrayList(favorites + mapRow)) { onPlace(it) }

            input.addTextChangedListener(object : TextWatcher {
                private var search: Runnable? = null

                override fun afterTextChanged(text: Editable?) {
                    // Each keystroke cancels the pending search, so only text left unchanged for
                    // SEARCH_DELAY_MS is searched; for example, typing "park" and then "parks"
                    // within 600 ms runs one search, for "parks".
                    search?.let(mainHandler::removeCallbacks)
                    val query = text?.toString()?.trim().orEmpty()
                    // With fewer than MIN_QUERY characters after trimming, no search runs and the
                    // list keeps what it last showed.
                    if (query.length < MIN_QUERY) return
                    search = Runnable {
                        thread {
                            val places = GeoCoder.search(this@MainActivity, query)
                            mainHandler.post {
                                // Results are applied only if the field still holds the same
                                // trimmed query, so a slow answer for older text can't overwrite
                                // newer results.
                                if (input.text.toString().trim() == query) {
                                    list.adapter = PlaceListAdapter(ArrayList(places + mapRow), onPlace)
                                }
                            }
                        }
                    }.also { mainHandler.postDelayed(it, SEARCH_DELAY_MS) }
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
            // Kept in searchDialog so that starting a ride or opening the map picker closes it.
            searchDialog = AlertDialog.Builder(this)
                .setTitle(R.string.home_search_title)
                .setView(content)
                .show()
        }
    }

    private fun pickOnMap(from: AddressResult) {
        searchDialog?.dismiss()
        // The origin travels with the request, and mapPicker starts a ride only with the origin
        // the picker sends back.
        mapPicker.launch(
            Intent(this, SearchOnMap::class.java)
                .putExtra("origin", from)
                .putExtra("actualFieldSelected", "INPUT_DESTINATION")
        )
    }

    /** The screens nothing else opens, each under its menu title. */
    private fun menuEntries(): List<Pair<Int, () -> Unit>> = listOf(
        R.string.home_menu_history to { startActivity(Intent(this, RideHistoryActivity::class.java)) },
        R.string.home_menu_scheduled to { startActivity(Intent(this, RideScheduleActivity::class.java)) },
        R.string.home_menu_wallet to { startActivity(WalletActivity.newIntent(this)) },
        R.string.home_menu_coupons to {
            // Coupons get the origin's coordinates as "lat" and "lng" only when a location is
            // known.
            startActivity(Intent(this, CouponsActivity::class.java).apply {
                origin?.location?.let {
                    putExtra("lat", it.latitude)
                    putExtra("lng", it.longitude)
                }
            })
        },
        R.string.home_menu_drivers to {
            // The drivers screen is a fragment laid over the whole content view, and Back pops it
            // off.
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, DriverFragment())
                .addToBackStack(null)
                .commit()
        },
        R.string.home_menu_notifications to { startActivity(NotificationsActivity.createIntent(this)) },
        R.string.home_menu_settings to { startActivity(Intent(this, SettingsActivity::class.java)) },
        R.string.home_menu_share to { startActivity(ShareActivity.createIntent(this)) }
    )

    private fun showMenu(anchor: View) {
        val entries = menuEntries()
        PopupMenu(this, anchor).apply {
            // Each item's id and order are its index in entries, which the click listener uses to
            // find the action.
            entries.forEachIndexed { index, (title, _) -> menu.add(Menu.NONE, index, index, title) }
            // entries is built once per popup, so the item ids stay in step with this list.
            setOnMenuItemClickListener { item ->
                entries[item.itemId].second()
                true
            }
            show()
        }
    }

    companion object {
        const val EXTRA_WAS_SCHEDULED = "wasScheduled"
        /**
         * The camera zoom used every time the marker moves.
         */
        private const val ZOOM = 15.5f
        private const val MIN_QUERY = 3
        private const val SEARCH_DELAY_MS = 600L

        @JvmStatic
        fun createIntent(context: Context) = Intent(context, MainActivity::class.java)
    }
}
