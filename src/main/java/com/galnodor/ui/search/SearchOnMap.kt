/*
 * Lets the user pick an origin or destination by panning a map: each time the camera settles, the
 * point under it is reverse-geocoded on a background thread and its first address line is shown.
 * onCreate reads the current origin, the destination and which field is being edited from the
 * launching intent, then requests the map. onMapReady centres on the origin and installs the
 * camera-idle listener that drives the lookups. Each lookup records its location in lookupLocation
 * and disables Continue until a matching result comes back on the main thread. Continue copies the
 * last address and the camera target into the edited endpoint and returns both endpoints as the
 * activity result.
 */
package com.galnodor.ui.search

import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.galnodor.R
import com.galnodor.core.Analytics
import com.galnodor.databinding.ActivitySearchOnMapBinding
import com.galnodor.models.AddressResult
import com.galnodor.ui.base.BaseActivity
import com.galnodor.utils.AppUtils

class SearchOnMap : BaseActivity(), OnMapReadyCallback {
    companion object {
        const val TAG = "SearchOnMap"
    }

    /**
     * Stays null until onMapReady, so a Continue click before the map loads does nothing.
     */
    private var mMap: GoogleMap? = null
    private lateinit var binding: ActivitySearchOnMapBinding

    /**
     * Empty defaults, replaced in onCreate by any intent extras; both are sent back on Continue,
     * edited or not.
     */
    private var origin = AddressResult()
    private var destination = AddressResult()
    /**
     * The last lookup result that was accepted; Continue does nothing while this is null.
     */
    private var address: Address? = null
    /** The location of the latest address lookup; written and read on the main thread. */
    private var lookupLocation: LatLng? = null
    /**
     * Lookup threads post their results through this so that lookupLocation, address and the views
     * are only touched on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Chooses which endpoint Continue edits; the intent extra "actualFieldSelected" overrides it.
     */
    private var fieldSelected = "INPUT_DESTINATION"

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Zooms in on the origin, if one is known, and looks up the address
     * under the camera whenever the camera stops moving.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Log.d(TAG, "onMapReady")
        mMap = googleMap
        mMap?.let {
            origin.location?.let{orig ->
                Log.d(TAG, "onMapReady zoom origin:$orig")
                // Fixed zoom used for the first view of the origin.
                val zoomlevel = 15.5f
                // Zoom in on the origin.
                val cameraUpdate: CameraUpdate =
                    CameraUpdateFactory.newLatLngZoom(orig, zoomlevel)
                mMap?.moveCamera(cameraUpdate)
                // Fills the address label for the starting view without waiting for the user to
                // move the map.
                updateAddress(orig)
            }
            mMap?.setOnCameraIdleListener {
                onCameraIdle(it)
            }
            val mapStyle = MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style)
            googleMap.setMapStyle(mapStyle)
        }
    }

    private fun onCameraIdle(googleMap:GoogleMap) {
        googleMap.let {
            if (it.cameraPosition.target != null) {
                val loc = it.cameraPosition.target
                updateAddress(loc)
            }
        }
    }

    private fun updateAddress(local: LatLng) {
        Log.d(TAG, "updateAddress local:$local")
        showAddressLoading()
        lookupLocation = local
        // A new thread is started for every lookup and earlier ones are not stopped; the
        // lookupLocation check drops their late results.
        AddressLookupThread(local, this).start()
    }

    /**
     * run() is overridden directly, so no looper is ever prepared; the thread acts as a plain
     * worker that ends when the lookup returns.
     */
    private class AddressLookupThread(private val location: LatLng, private val activity: SearchOnMap) : HandlerThread("updateAddress") {
        override fun run() {
            val address = AppUtils.getAddressFromLatLng(location, activity)
            // On a null result nothing is posted, so the label keeps the loading text and Continue
            // stays disabled until the next camera idle.
            address?.let {
                Log.d(TAG, "updateAddress convert success!")
                activity.mainHandler.post {
                    // Only the latest lookup is kept; an older one finishing late is dropped.
                    if (activity.lookupLocation == location) {
                        activity.address = it
                        showAddress(activity, it)
                    }
                }
            }
        }

        /**
         * Touches views, so it is only called from the block posted to the main thread.
         */
        private fun showAddress(activity: SearchOnMap, it: Address) {
            activity.enableContinueButton()
            activity.binding.tvAddress.text = it.getAddressLine(0)
        }
    }

    fun enableContinueButton() {
        binding.btnContinue.apply{
            isEnabled = true
            setBackgroundResource(R.drawable.button_big)
        }
    }

    /**
     * address is not cleared here, so disabling Continue is what stops the previous address being
     * submitted while a new lookup runs.
     */
    private fun showAddressLoading() {
        binding.tvAddress.text = getString(R.string.txt_getting_address)
        binding.btnContinue.apply{
            isEnabled = false
            setBackgroundResource(R.drawable.button_disable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchOnMapBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.logEvent("search_on_map")
        setupActionBar()
        // Obtain the SupportMapFragment and get notified when the map is ready to be used
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        // Any extra that is missing leaves the matching default in place.
        intent?.let { it ->
            it.getParcelableExtra<AddressResult>("origin")?.let {
                origin = it
            }
            it.getParcelableExtra<AddressResult>("destination")?.let {
                destination = it
            }
            it.getStringExtra("actualFieldSelected")?.let {
                fieldSelected = it
            }
        }
        // Only "INPUT_ORIGIN" gives the origin title; every other value, including the default,
        // shows the destination title.
        if (fieldSelected == "INPUT_ORIGIN") {
            setActionBarTitleRes(R.string.title_search_on_map_origin)
        } else {
            setActionBarTitleRes(R.string.title_search_on_map_destination)
        }
        binding.btnContinue.setOnClickListener {
            Log.d(TAG, "btnContinue.setOnClickListener")
            mMap?.let{
                address?.let{it2 ->
                    val loc = LatLng(it.cameraPosition.target.latitude, it.cameraPosition.target.longitude)
                    // Only "INPUT_DESTINATION" edits the destination; any other value edits the
                    // origin.
                    if (fieldSelected == "INPUT_DESTINATION") {
                        destination.street = it2.thoroughfare
                        destination.number = it2.subThoroughfare
                        destination.location = loc
                        destination.address = it2.getAddressLine(0)
                        Analytics.logEvent("search_on_map_used_destination")
                    } else {
                        origin.street = it2.thoroughfare
                        origin.number = it2.subThoroughfare
                        origin.location = loc
                        origin.address = it2.getAddressLine(0)
                        Analytics.logEvent("search_on_map_used_origin")
                    }
                    // originSearch is copied through from the incoming intent and is false if it
                    // was absent.
                    val data = Intent()
                    data.putExtra("origin", origin)
                    data.putExtra("destination", destination)
                    data.putExtra("originSearch", intent.getBooleanExtra("originSearch", false))

                    setResult(RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "onOptionsItemSelected")
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, so items other than home are consumed without any action.
        return true
    }
}
