/*
 * Drives the ride request screen: it holds the trip being requested (origin, destination, up to
 * two drawn waypoint legs, encoded route, ride record) and shows it on a Google Map, lets the
 * passenger fine-tune the boarding point by dragging the camera under a fixed centre pin, and
 * shows the dialogs, sounds and in-drive proposal list that the request flow needs. Network and
 * storage work goes through a RideRequestPresenter built in onCreate, which talks back through the
 * RideRequestView overrides here. onMapReady wires the camera listeners; when the map finishes
 * loading, the route and markers are drawn. The camera callbacks read originMarker, so
 * bindOriginMarker (via setupToolbar) must run before the map can move. Most dialogs share the
 * currentDialog slot, so a new one is skipped while another is showing.
 */
package com.galnodor.ui.riderequest

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import android.app.Dialog

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.maps.android.PolyUtil
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.core.Analytics
import com.galnodor.core.RideNotifier
import com.galnodor.data.SessionManager
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.data.db.models.FavoriteAddress
import com.galnodor.models.AddressResult
import com.galnodor.models.DriveProposal
import com.galnodor.models.DriverModel
import com.galnodor.models.Ride
import com.galnodor.models.Ride2
import com.galnodor.models.toRideEntity
import com.galnodor.services.ForegroundService
import com.galnodor.ui.adapter.InDriverAdapter
import com.galnodor.utils.AppUtils
import com.galnodor.utils.ConfirmDialogBuilder
import com.galnodor.utils.Constants.KEY_ID
import com.galnodor.utils.Constants.KEY_PROMOTION_ID
import com.galnodor.utils.DateFormatUtil
import com.galnodor.utils.DialogBuilder
import com.galnodor.utils.DialogBuilder2
import com.galnodor.utils.InfoMarkerBuilder
import com.galnodor.utils.MapHelper
import com.galnodor.utils.StepPanel
import com.galnodor.utils.fadeIn
import com.galnodor.utils.formatPriceWithCurrency
import com.galnodor.utils.hide
import com.galnodor.utils.runOnContext
import com.galnodor.utils.show
import com.galnodor.workers.RideSyncScheduler
import com.parse.ParseGeoPoint
import com.parse.ParseObject

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlin.jvm.JvmField

/**
 * Subclasses supply the layout and navigation through six abstract hooks. The view callbacks at
 * the end of the class route presenter outcomes onto those hooks: stopRaceTasks, onRideAccepted
 * and returnToRequest.
 */
abstract class RideRequestActivityBase : FragmentActivity(), RideRequestView,
        OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener {

    /**
     * Ride record that the auto-raise switch and the cancel flow act on. updateServiceRide stores
     * its objectId in the session.
     */
    @JvmField
    protected var ride: Ride2? = null
    @JvmField
    protected var map: GoogleMap? = null
    /**
     * Its view's width and height size the camera bounds. While it is null or not yet laid out,
     * zoomToFitRoute does nothing.
     */
    @JvmField
    protected var mapFragment: SupportMapFragment? = null
    /**
     * Set by the map-loaded callback and never cleared here.
     */
    @JvmField
    protected var mapLoaded = false
    @JvmField
    protected var scheduleConfirmed = false
    /**
     * Polyline-encoded route that is drawn once the map has loaded. readIntentExtras resets it to
     * null.
     */
    @JvmField
    protected var routeEncoded: String? = null
    /**
     * readIntentExtras resets both saved coordinates to -1.0.
     */
    @JvmField
    protected var savedLatitude = 0.0
    @JvmField
    protected var savedLongitude = 0.0
    @JvmField
    protected var lastMessage: String? = null
    @JvmField
    protected var rideId: String? = null
    /**
     * Decoded route. It is drawn as the route polyline and is also the set of points the boarding
     * suggestion snaps to, always at a vertex rather than a spot between vertices.
     */
    @JvmField
    protected var routePoints: List<LatLng>? = null
    /**
     * Title marker drawn at the origin next to originPin. showBoardingLocation removes it so only
     * the pin stays while the passenger drags.
     */
    private var originLabelMarker: Marker? = null
    /**
     * Marker for the boarding point proposed on the route. While it is null,
     * findNewSuggestLocation takes its first-time path.
     */
    @JvmField
    protected var suggestedMarker: Marker? = null
    /**
     * Icon marker at the origin. Its position is the reference that drag distances and the dotted
     * lines are measured from.
     */
    @JvmField
    protected var originPin: Marker? = null

    /**
     * Dotted-dashed line from the camera centre to originPin, drawn only while the centre pin is
     * dragged.
     */
    @JvmField
    protected var boardingPolyline: Polyline? = null

    @JvmField
    protected var routePolyline: Polyline? = null
    @JvmField
    protected var isCameraAnimating = false
    private var placeCount = 0
    /**
     * Dotted line from originPin to the suggested boarding point.
     */
    private var suggestPolyline: Polyline? = null
    /**
     * True while showBoardingLocation's camera animation runs. onCameraMove then skips drawing the
     * boarding line, and both the finish and cancel callbacks clear it.
     */
    private var isMarkerAnimating = false
    /**
     * Slot shared by the alert-style dialogs. Each one returns early while this one is showing, so
     * only one is open at a time.
     */
    private var currentDialog: AlertDialog? = null
    private var reasonDialog: AlertDialog? = null
    /**
     * In-drive waiting dialog. showProposal and dismissLoadingDialog close it and null it.
     */
    private var loadingDialog: AlertDialog? = null
    /**
     * Semicircle arcs drawn in place of the route when no route can be drawn.
     * clearSemiCirclePolygons removes them from the map.
     */
    @JvmField
    protected var semiCirclePolygons: ArrayList<Polygon>? = null
    @JvmField
    protected var isDriverSearching = false
    @JvmField
    protected var stepPanel: StepPanel? = null
    @JvmField
    protected var errorDialog: AlertDialog? = null
    /**
     * Built on the first showProposal. clearInDriveProposals drops it, so the next proposal builds
     * a new one.
     */
    private var inDriveAdapter: InDriverAdapter? = null
    /**
     * Player for the cancel sound. It is released before each replacement and again in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Created in onCreate. detachPresenter and onLeaveRequest check isInitialized because they may
     * run before onCreate has set it.
     */
    private lateinit var presenter: RideRequestPresenter
    private var confirmDialog: Dialog? = null
    /**
     * Centre pin image that is bound by bindOriginMarker. Its visibility decides whether camera
     * movement edits the boarding point.
     */
    private lateinit var originMarker: ImageView
    @JvmField
    protected var currentStatus: String? = null
    @JvmField
    protected var origin = AddressResult()
    @JvmField
    protected var destination = AddressResult()
    @JvmField
    protected var isEnabled: Boolean = true
    @JvmField
    protected var waypoints = ArrayList<AddressResult>()
    /**
     * Defaults to one hour after the object is built. For example, built at 14:20 it starts at
     * 15:20.
     */
    @JvmField
    protected var pickupTime: Calendar = Calendar.getInstance().apply {
        add(Calendar.HOUR_OF_DAY, 1)
    }

    /** While true, the next request builds a new ride instead of saving the one held. */
    @JvmField
    protected var needsRefresh = true
    @JvmField
    protected var hasToll = false
    /** Route distance in meters and time in seconds from the fare estimate; -1.0 while unknown. */
    @JvmField
    protected var distance = -1.0
    @JvmField
    protected var time = -1.0
    @JvmField
    protected var pendingPaymentId: String? = null
    @JvmField
    protected var expectedTime: String? = null
    @JvmField
    protected var notes: String? = null
    @JvmField
    protected var destinationMarker: Marker? = null

    /**
     * Each radio change replaces the click listener on the include button, so the last reason
     * picked is the one sent.
     */
    private fun bindCancelReason(view: TextView, value: String) {
        view.setOnClickListener {
            onCancelReasonClicked(value, this, it)
        }
    }

    /**
     * Each hook below is called from this class's own methods: stopRaceTasks by hideRequest,
     * onRideAccepted by openAcceptedRide, and returnToRequest by showRequestError and
     * showRideCanceled.
     */
    protected abstract fun setupViews()

    protected abstract fun startRatingActivity()

    protected abstract fun goToMain(wasScheduled: Boolean)

    protected abstract fun stopRaceTasks()

    protected abstract fun onRideAccepted()

    protected abstract fun returnToRequest()

    /**
     * Draws the route when the config enables the service and points exist; otherwise it draws
     * semicircle arcs between the stops. Markers are redrawn in every case, including when the
     * application cast yields null. Passing null keeps the routePoints decoded earlier.
     */
    protected fun drawPolyLineOnMap(routeEncoded: String? = null) {
        val app = applicationContext as MobAppsApplication?
        if (app != null) {
            Log.d(LOG_TAG, "drawPolyLineOnMap:")

            routeEncoded?.let {
                // The decoded points replace the stored route, so nearest-point snapping uses this
                // route from now on.
                routePoints = PolyUtil.decode(it)
            }

            val isServiceEnabled = app.dataStore.config.isServiceEnabled

            if (isServiceEnabled && !routePoints.isNullOrEmpty()) {
                clearSemiCirclePolygons()

                val polylineOptions = PolylineOptions().apply {
                    color(ContextCompat.getColor(this@RideRequestActivityBase, R.color.secondary))
                    width(5f)
                    addAll(routePoints!!)
                }

                // clear removes every marker, line and arc on the map. This is why setMapMarkers
                // runs at the end to put the pins back.
                map?.clear()
                routePolyline = map?.addPolyline(polylineOptions)

                // The route is framed here first. The setMapMarkers call below then animates again
                // to fit the pins, and that later call decides the final view.
                routePoints?.let { zoomToFitRoute(it) }
            } else {
                showSemiCirclePolyline()
            }
        }

        setMapMarkers()
    }

    /**
     * OK adopts the current camera centre as the origin. Cancel calls showBoardingLocation again,
     * which recentres on the route vertex nearest the pin.
     */
    private fun showOriginConfirmDialog() {
        runOnContext { context ->
            if (currentDialog?.isShowing == true) return@runOnContext
            currentDialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    .setTitle(getString(R.string.dialog_change_origin_title))
                    .setMessage(getString(R.string.dialog_change_origin_message))
                    .setPositiveButton(R.string.ok) { _, _ -> map?.cameraPosition?.target?.let { origin.location = it } }
                    .setNegativeButton(R.string.button_cancel) { _, _ -> showBoardingLocation() }
                    .setCancelable(false)
                    .show()
        }
    }

    /**
     * Decides the boarding point after a drag. On the first call it suggests the route vertex
     * nearest the dragged spot. Later, a spot within 2 m of the route is accepted as the origin
     * and suggested as is. Off the route, the origin snaps back to the pin when the spot is within
     * 5 m of it, a confirmation is asked beyond 100 m, and between those limits the origin stays
     * unchanged. In each off-route case the nearest vertex is suggested. Example: 40 m off route
     * and 60 m from the pin leaves the origin unchanged and moves the suggestion.
     */
    private fun findNewSuggestLocation(draggableLocation: LatLng) {
        Log.d(LOG_TAG, "findNewSuggestLocation:")
        // Without originPin there is no reference point, so no suggestion is made.
        val suggestLocation = originPin?.position ?: return

        val newLocation = if (suggestedMarker == null) {
            routePoints?.minByOrNull {
                ParseGeoPoint(it.latitude, it.longitude)
                        .distanceInKilometersTo(ParseGeoPoint(draggableLocation.latitude, draggableLocation.longitude))
            }

        } else {
            val distanceDraggedToOrigin = AppUtils.distanceInMeters(
                    draggableLocation.latitude,
                    draggableLocation.longitude,
                    suggestLocation.latitude,
                    suggestLocation.longitude
            )

            // Geodesic test with a 2 m tolerance against the whole route, checking segments as
            // well as vertices.
            val distanceDraggedToPolyline = PolyUtil.isLocationOnPath(
                    draggableLocation,
                    routePoints,
                    true,
                    2.0
            )

            when {
                distanceDraggedToPolyline -> {
                    origin.location = draggableLocation
                    draggableLocation
                }
                else -> {
                    // Distances come from AppUtils.distanceInMeters, so both thresholds are in
                    // meters.
                    if (distanceDraggedToOrigin <= 5) {
                        origin.location = suggestLocation
                    } else if (distanceDraggedToOrigin > 100) {
                        showOriginConfirmDialog()
                    }
                    routePoints?.minByOrNull {
                        ParseGeoPoint(it.latitude, it.longitude)
                                .distanceInKilometersTo(ParseGeoPoint(draggableLocation.latitude, draggableLocation.longitude))
                    }
                }
            }
        }

        // When routePoints is null or empty, the fallback search also finds nothing and no
        // suggestion is shown.
        newLocation?.let {
            Log.d(LOG_TAG, "findNewSuggestLocation newLocation:${it.latitude}|${it.longitude}")
            showSuggestedLocation(it)

        } ?: run {
            routePoints?.minByOrNull {
                ParseGeoPoint(it.latitude, it.longitude).distanceInKilometersTo(
                        ParseGeoPoint(draggableLocation.latitude, draggableLocation.longitude)
                )
            }?.let { showSuggestedLocation(it) }
        }
    }

    /**
     * The data store is read from the application on first use and reused after that.
     */
    private val sessionManagerLazy  = lazy {
        (application as MobAppsApplication).dataStore
    }

    private fun getSessionManager(): SessionManager {
        return sessionManagerLazy.value
    }

    /**
     * The default is false, and null counts as false; only true turns scroll, zoom and rotate
     * gestures on.
     */
    fun setMapInteractive(enable: Boolean? = false) {
        map?.uiSettings?.run {
            isScrollGesturesEnabled = enable == true
            isZoomGesturesEnabled = enable == true
            isRotateGesturesEnabled = enable == true
        }
    }

    /**
     * Moves the suggestion marker to the given point and redraws the dotted line from originPin to
     * it. Without originPin, the marker is placed but no line is drawn.
     */
    private fun showSuggestedLocation(location: LatLng) {
        suggestedMarker?.remove()
        suggestedMarker = map?.addMarker(
                MarkerOptions()
                        .position(location)
                        .anchor(0.5f, 0.5f)
                        .icon(MapHelper.iconFor(this, R.drawable.ic_suggest_position))
        )
        suggestPolyline?.remove()
        val origin = originPin?.position ?: return
        val polylineOptions = PolylineOptions()
                .color(ContextCompat.getColor(this, R.color.secondary_variant))
                .width(10f)
                .add(origin, location)
                .pattern(listOf(Dot(), Gap(20f)))

        suggestPolyline = map?.addPolyline(polylineOptions)
    }

    /**
     * Replaces the previous line each time, so only one boarding line exists while the camera
     * moves.
     */
    private fun showBoardingPolyline(origin: LatLng?, marker: LatLng?) {
        Log.d(LOG_TAG, "showBoardingPolyline origin:$origin dest:$marker")
        boardingPolyline?.remove()

        val polylineOptions = PolylineOptions()
                .color(ContextCompat.getColor(this, R.color.primary_dark_variant))
                .width(3f)
                .add(origin, marker)
                .pattern(listOf(Dot(), Gap(20f), Dash(30f), Gap(20f)))
        boardingPolyline = map?.addPolyline(polylineOptions)
    }

    /**
     * Chains semicircle arcs through the stops. With two waypoints the chain runs
     * origin→first→second→destination. With any other non-zero count, it runs origin→first
     * waypoint→destination. With none, it runs origin→destination. A missing origin or destination
     * leaves the list empty, and a waypoint without a location throws.
     */
    private fun showSemiCirclePolyline() {
        Log.d(LOG_TAG, "showSemiCirclePolyline:")
        clearSemiCirclePolygons()
        semiCirclePolygons = ArrayList()
        map?.let {
            val originLocation = origin.location ?: return
            val destinyLocation = destination.location ?: return
            if (waypoints.isNotEmpty()) {
                val polygon = MapHelper.semiCirclePolygon(
                        this,
                        it,
                        originLocation,
                        waypoints[0].location!!
                )
                semiCirclePolygons?.add(polygon)

                if (waypoints.size == 2) {
                    val polygon1 = MapHelper.semiCirclePolygon(
                            this,
                            it,
                            waypoints[0].location!!,
                            waypoints[1].location!!
                    )
                    semiCirclePolygons?.add(polygon1)

                    val polygon2 = MapHelper.semiCirclePolygon(
                            this,
                            it,
                            waypoints[1].location!!,
                            destinyLocation
                    )
                    semiCirclePolygons?.add(polygon2)

                } else {
                    val polygon3 = MapHelper.semiCirclePolygon(
                            this,
                            it,
                            waypoints[0].location!!,
                            destinyLocation
                    )
                    semiCirclePolygons?.add(polygon3)
                }

            } else {
                val polygon = MapHelper.semiCirclePolygon(
                        this,
                        it,
                        originLocation,
                        destinyLocation
                )
                semiCirclePolygons?.add(polygon)
            }
        }
    }

    /**
     * Nothing happens until the map view has a size, because the bounds update needs real pixel
     * dimensions. An empty list is skipped because a bounds builder cannot build with no points.
     */
    private fun zoomToFitRoute(points: List<LatLng>) {
        if (mapFragment?.view == null) return
        if (mapFragment?.view?.width == 0) return
        if (mapFragment?.view?.height == 0) return

        if (points.isNotEmpty()) {
            val bounds = LatLngBounds.Builder().apply {
                points.forEach(::include)
            }.build()

            // Padding is a quarter of the shorter side. For example, a 1080×1920 view gets 270 px
            // on every edge.
            val padding = (Math.min(mapFragment?.view?.width ?: 0, mapFragment?.view?.height
                    ?: 0) * 0.25).toInt()

            map?.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            bounds,
                            mapFragment?.view?.width ?: 0,
                            mapFragment?.view?.height ?: 0,
                            padding
                    )
            )
        }
    }

    /**
     * Hides the list and drops the adapter reference. The RecyclerView keeps its old adapter until
     * showProposal sets a new one.
     */
    override fun clearInDriveProposals() {
        Log.d(LOG_TAG, "clearInDriveProposals:")
        runOnContext {
            val recyclerView = findViewById<RecyclerView>(R.id.inDriveProposals)
            hide(recyclerView)
            inDriveAdapter = null
        }
    }

    fun saveFavoriteAddress(item: FavoriteAddress) {
        presenter.saveFavoriteAddress(
                AppRoomDatabase.getDatabase(this),
                item
        )
    }

    fun detachPresenter() {
        // Safe to call before onCreate; it does nothing in that case.
        if (::presenter.isInitialized)
            presenter.notifyPassengerIfAllowed()
    }

    /**
     * The switch stays unclickable until restoreServiceSwitch or confirmServiceSwitch re-enables it.
     */
    fun onAutoPriceToggled(isChecked: Boolean) {
        val switchWidget = findViewById<SwitchMaterial>(R.id.inDriveAutoAccept)
        switchWidget.isChecked = isChecked
        switchWidget.isClickable = false
        // The ride is updated before the presenter answers. restoreServiceSwitch writes back the
        // old value if the update fails.
        ride?.autoRaise = isChecked
        presenter.updateRideRequest(ride, isChecked)
    }

    fun bindOriginMarker() {
        originMarker = findViewById<ImageView>(R.id.originMaker)
    }

    protected fun toRide(bookedRace: ParseObject): Ride {
        val whenToCallRace = bookedRace["whenToCallRaceMs"].toString().toLong()
        val originText = bookedRace["originText"].toString()
        val destinyText = bookedRace["destinyText"].toString()
        val estimatedPrice = bookedRace["estimatedPrice"].toString().toDouble()
        val raceId = bookedRace.objectId
        return Ride(
                raceId,
                Date(whenToCallRace),
                originText,
                destinyText,
                estimatedPrice
        )
    }

    /**
     * The include button appears only after a reason is chosen. Clicking it logs the reason,
     * closes the dialog and shows a toast. Close dismisses the dialog without logging anything.
     */
    override fun showDialogCancellationReason() {
        Log.d(LOG_TAG, "showDialogCancellationReason: ")
        runOnContext {
            if (reasonDialog?.isShowing == true) return@runOnContext
            val dialogBuilder = DialogBuilder(this, layoutInflater).prepare()
            val contentView = dialogBuilder.inflate(R.layout.layout_dialog_ask_cancellation_reason)

            val radioGroup = contentView.findViewById<RadioGroup>(R.id.cancellation_reason_group)
            val includeButton = contentView.findViewById<TextView>(R.id.include)
            val closeButton = contentView.findViewById<TextView>(R.id.close)

            radioGroup.setOnCheckedChangeListener { _, checkedId ->
                show(includeButton)
                when (checkedId) {
                    R.id.reason_one -> {
                        val reason = getString(R.string.msg_selected_reason_one)
                        bindCancelReason(includeButton, reason)
                    }

                    R.id.reason_two -> {
                        val reason = getString(R.string.msg_selected_reason_two)
                        bindCancelReason(includeButton, reason)
                    }

                    R.id.reason_three -> {
                        val reason = getString(R.string.msg_selected_reason_three)
                        bindCancelReason(includeButton, reason)
                    }
                }
            }

            closeButton.setOnClickListener {
                reasonDialog?.dismiss()
                reasonDialog = null
            }

            reasonDialog = dialogBuilder.create()
            reasonDialog?.show()
        }
    }

    /**
     * Does nothing when onCreate has not yet created the presenter.
     */
    protected fun onLeaveRequest() {
        if (::presenter.isInitialized)
            presenter.closeRealTimeService()
    }

    /**
     * Flattens waypoints into name/latitude/longitude/description maps. A waypoint without a
     * location throws inside the loop, which ends the loop while keeping the maps built so far.
     * For example, [A, B without a location, C] yields only A's map.
     */
    fun toWaypointList(waypointsList: ArrayList<AddressResult>): ArrayList<HashMap<String, Any?>> {
        val maps = ArrayList<HashMap<String, Any?>>()

        try {
            for (waypoint in waypointsList) {
                val map = HashMap<String, Any?>()
                map["name"] = waypoint.name
                map["latitude"] = waypoint.location!!.latitude
                map["longitude"] = waypoint.location!!.longitude
                map["description"] = waypoint.description
                maps.add(map)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return maps
    }

    /**
     * Renders the origin label. The first non-null place is ignored (placeCount is still 0); later
     * places replace origin. In the US locale, the house number is put before the name unless the
     * name already contains it. With null, the current origin is only re-rendered.
     */
    override fun showAddress(place: AddressResult?) {
        Log.d(LOG_TAG, "showEmbarkedAddress place:$place")
        var address = getString(R.string.text_reference_point_only)
        place?.let {
            if (placeCount > 0) {
                origin = place
                var name = place.name ?: address
                if (Locale.getDefault().country == "US") {
                    val addressNumber = place.number
                    addressNumber?.let {
                        name = if (name.contains(it)) name else "$it $name"
                    }
                    origin.name = name
                }
            }
            placeCount++
        }

        val name = origin.name ?: address
        val number = origin.number
        number?.let {
            // Example: name "Rua A" and number "45" show "45 Rua A" in the US and "Rua A, N° 45"
            // elsewhere. Without a number, only the name is shown.
            address = if (Locale.getDefault().country == "US") {
                if (name.contains(it)) name
                else "$number $name"
            } else {
                "$name, N° $it"
            }
        } ?: run {
            address = name
        }

        val searchInput = findViewById<AppCompatTextView>(R.id.textCurrentLocation)
        searchInput.text = address
    }

    /**
     * Reads the extras that buildRideIntent writes, using the same keys. An absent or null extra
     * keeps the current value, but the saved coordinates and encoded route are always reset first.
     */
    fun readIntentExtras(intent: Intent?) {
        savedLatitude = -1.0
        savedLongitude = -1.0
        routeEncoded = null
        if (intent != null) {
            intent.getParcelableExtra<AddressResult>("origin")?.let {
                origin = it
            }

            if (intent.hasExtra("destination")) {
                intent.getParcelableExtra<AddressResult>("destination")?.let {
                    destination = it
                }
            }

            if (intent.hasExtra(KEY_ID)) {
                rideId = intent.getStringExtra(KEY_ID)
            }

            if (intent.hasExtra("waypoints")) {
                intent.getSerializableExtra("waypoints")?.let {
                    // Unchecked cast; the extra must hold an ArrayList of AddressResult.
                    waypoints = it as ArrayList<AddressResult>
                }
            }
        }
    }

    fun observePaymentMethod(
            methodId: String, callback: (message: String) -> Unit) {
        presenter.resolvePaymentMethod(methodId, callback)
    }

    /**
     * Builds a new panel on each call and shows it after 300 ms. The stepPanel field is not set
     * here.
     */
    fun showStepPanel(step: String) {
        val app = applicationContext as MobAppsApplication? ?: return
        val panel = StepPanel(this, this, app.dataStore)
        panel.prepare()
        panel.show(step, layoutInflater, 300L)
    }

    /**
     * Acts only when iconBase64 is present. A decodable bitmap wins; otherwise iconUrl is loaded
     * through Glide; otherwise the taxi drawable is used when the service has no image. With both
     * unset and hasImage true, the view keeps its current image.
     */
    fun loadServiceImage(service: DriverModel) {
        val imageView = findViewById<AppCompatImageView>(R.id.serviceIcon)
        service.iconBase64?.let {
            // Flag 0 is Base64.DEFAULT. Text that is not valid Base64 makes decode throw
            // IllegalArgumentException.
            val imageBytes = Base64.decode(it, 0)
            val imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

            val serviceImage = service.iconUrl
            when {
                imageBitmap != null -> imageView.setImageBitmap(imageBitmap)

                serviceImage != null ->
                    Glide.with(this)
                            .load(Uri.parse(serviceImage))
                            .into(imageView) ?: imageView.setImageDrawable(
                            ContextCompat.getDrawable(this, R.drawable.ic_local_taxi_250)
                    )

                !service.hasImage -> imageView.setImageDrawable(
                        ContextCompat.getDrawable(this, R.drawable.ic_local_taxi_250)
                )
            }
        }
    }

    /**
     * Receiving side of sendNewInDriveProposal. The payload string travels under the private extra
     * key, and intents without it are ignored.
     */
    fun onNewDriveProposal(intent: Intent) {
        Log.d(LOG_TAG, "newDriveProposal:")
        if (!intent.hasExtra(EXTRA_PROPOSAL_PAYLOAD)) {
            Log.d(LOG_TAG, "newDriveProposal: without data!")
            return
        }
        val proposal = DriveProposal.fromPayload(intent.getStringExtra(EXTRA_PROPOSAL_PAYLOAD)!!)
        presenter.onNewInDriveProposal(proposal)
    }

    /**
     * The helpers take the activity as a parameter so they can reach its private dialog and map
     * state.
     */
    companion object {
        const val LOG_TAG = "RideRequestActivity"
        const val ERROR_NO_PAYMENT_METHOD = "doesNotAcceptPaymentMethod"
        const val ERROR_NO_SERVICE = "doesNotAcceptService"
        const val ERROR_NO_DRIVERS = "hasNoDrivers"

        private const val EXTRA_PROPOSAL_PAYLOAD = "PROPOSAL_PAYLOAD_KEY"
        const val ACTION_NEW_DRIVE_PROPOSAL = "BROADCAST_NEW_DRIVE_PROPOSAL"

        /**
         * Builds the intent that opens ConfirmActivity, using the extra keys that readIntentExtras
         * reads. From args, only the ride id and promotion id are copied, and each only when
         * present and non-null.
         */
        fun buildRideIntent(
                context: Context,
                origin: AddressResult,
                destination: AddressResult?,
                waypoints: ArrayList<AddressResult>?,
                args: Intent
        ): Intent {
            val intent = Intent(context, ConfirmActivity::class.java)
            intent.putExtra("origin", origin)

            destination?.let {
                intent.putExtra("destination", it)
            }

            waypoints?.let {
                intent.putExtra("waypoints", it)
            }

            if (args.hasExtra(KEY_ID)) {
                args.getStringExtra(KEY_ID)?.let {
                    intent.putExtra(KEY_ID, it)
                }
            }

            if (args.hasExtra(KEY_PROMOTION_ID)) {
                args.getStringExtra(KEY_PROMOTION_ID)?.let {
                    intent.putExtra(KEY_PROMOTION_ID, it)
                }
            }

            return intent
        }

        /**
         * Sends through LocalBroadcastManager, so only receivers in this process that are
         * registered for ACTION_NEW_DRIVE_PROPOSAL get it.
         */
        fun sendNewInDriveProposal(context: Context, proposal: DriveProposal) {
            Log.d(LOG_TAG, "sendNewInDriveProposal:")
            val intent = Intent(ACTION_NEW_DRIVE_PROPOSAL)
            intent.putExtra(EXTRA_PROPOSAL_PAYLOAD, proposal.payload)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        /**
         * Logs the chosen reason as the reason_to_cancel_race analytics event, then closes the
         * reason dialog and confirms with a toast.
         */
        private fun onCancelReasonClicked(
                value: String,
                activity: RideRequestActivityBase,
                view: View
        ) {
            Log.d(LOG_TAG, "showDialogCancellationReason: Reason=$value")
            Analytics.logEvent("reason_to_cancel_race", mapOf(Pair("reason", value)))
            activity.reasonDialog?.dismiss()
            activity.reasonDialog = null
            Toast.makeText(
                    activity,
                    activity.getString(R.string.msg_reason_was_written),
                    Toast.LENGTH_SHORT
            ).show()
        }

        private fun dismissLoadingDialog(activity: RideRequestActivityBase) {
            activity.loadingDialog?.dismiss()
            activity.loadingDialog = null
        }

        /**
         * Runs once map tiles are loaded. It draws the route if one is known, which also draws
         * markers; otherwise it draws only the markers, and only when the origin has a location.
         */
        private fun onMapLoaded(activity: RideRequestActivityBase) {
            activity.mapLoaded = true
            activity.routeEncoded?.let {
                activity.drawPolyLineOnMap(it)
            }
            activity.origin.location?.let {
                activity.setMapMarkers()
            }
        }

        /**
         * Returning true consumes the click, so the map skips its default handling and only the
         * info window opens.
         */
        private fun onMarkerClick(marker: Marker): Boolean {
            marker.showInfoWindow()
            return true
        }
    }

    /**
     * While the centre pin is shown and no programmatic animation runs, a line follows from the
     * camera centre to originPin. In any other state the line is removed.
     */
    override fun onCameraMove() {
        Log.d(LOG_TAG, "onCameraMove:")

        if (originMarker.visibility == View.VISIBLE && !isMarkerAnimating) {
            val draggableOrigin = map?.cameraPosition?.target
            originPin?.position?.let { suggestPoint ->
                showBoardingPolyline(draggableOrigin, suggestPoint)
            }
        } else {
            boardingPolyline?.remove()
        }
    }

    override fun onCameraMoveStarted(reason: Int) {
        Log.d(LOG_TAG, "onCameraMoveStarted:")
    }

    /**
     * When a drag settles, the line is removed, a boarding suggestion is computed and the address
     * at the centre is requested from the presenter, with the current-location text as the label
     * fallback. On the first settle, the address card fades in over 2 s.
     */
    override fun onCameraIdle() {
        Log.d(LOG_TAG, "onCameraIdle:")

        if (originMarker.visibility == View.VISIBLE) {
            boardingPolyline?.remove()
            map?.cameraPosition?.target?.let { draggableOrigin ->
                findNewSuggestLocation(draggableOrigin)

                val originSearchBar = findViewById<View>(R.id.cardCurrentLocationInfo)
                if (originSearchBar.visibility != View.VISIBLE) {
                    val cardView = findViewById<CardView>(R.id.cardCurrentLocationInfo)
                    show(cardView)
                    fadeIn(cardView, 2000L)
                }

                presenter.requestAddressByLocation(
                        draggableOrigin.latitude,
                        draggableOrigin.longitude,
                        getString(R.string.current_location)
                )
            }
        }
    }

    /**
     * The presenter exists once super.onCreate returns, so subclass code after its own super call
     * can use it.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val app = application as MobAppsApplication
        presenter = RideRequestPresenter(this, app.dataStore)
    }

    /**
     * Dismissed here so these dialogs do not outlive the activity window; the sound player is
     * released.
     */
    override fun onDestroy() {
        reasonDialog?.dismiss()
        loadingDialog?.dismiss()
        currentDialog?.dismiss()
        errorDialog?.dismiss()
        mediaPlayer?.release()
        // Letting the proposal list go recycles its rows, which stops their countdowns.
        findViewById<RecyclerView>(R.id.inDriveProposals)?.adapter = null
        super.onDestroy()
    }

    /**
     * Registers this activity for camera events, enables gestures, applies the raw style and jumps
     * to the origin without animation. Route and marker drawing waits for the map-loaded callback.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Log.d(LOG_TAG, "onMapReady:")
        map = googleMap
        map?.setOnCameraIdleListener(this)
        map?.setOnCameraMoveStartedListener(this)
        map?.setOnCameraMoveListener(this)

        setMapInteractive(true)
        map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json))
        origin.location?.let { map?.moveCamera(CameraUpdateFactory.newLatLng(it)) }

        map?.setOnMapLoadedCallback { onMapLoaded(this) }
        map?.setOnMarkerClickListener { marker -> onMarkerClick(marker) }
    }

    /**
     * The ride is stored in Room, announced in a notification and scheduled for sync before the
     * dialog appears, so these steps happen even if the dialog is never closed. onConfirm runs
     * from the close button.
     */
    protected fun showRideSavedDialog(
            ride: Ride,
            price: Double,
            onConfirm: () -> Unit
    ) {
        val dao = AppRoomDatabase.getInstance().dao()
        dao.insert(toRideEntity(ride))

        val notifier = RideNotifier(this)
        notifier.show(ride.id, ride.origin, ride.destination)

        RideSyncScheduler.scheduleRide(this, ride)


        val dialogBuilder = DialogBuilder2(this, layoutInflater)
        dialogBuilder.setLayout(R.layout.layout_asked_race_dialog)
        dialogBuilder.setIcon(R.drawable.ic_race_arrived)
        dialogBuilder.setButtonText(R.string.btn_thank_you)

        val formattedPrice = price.formatPriceWithCurrency(this)
        val date = DateFormatUtil.formatDate(this, ride.date)
        // The string resource takes the formatted price and date as arguments and is parsed as
        // HTML.
        val messageText = getString(R.string.content_trip_request_saved, formattedPrice, date)
        val messageHtml = Html.fromHtml(messageText, Html.FROM_HTML_MODE_LEGACY)
        dialogBuilder.setMessage(messageHtml)

        dialogBuilder.setOnCloseClick { _ -> onConfirm() }
        confirmDialog = dialogBuilder.create()
        confirmDialog?.show()
    }

    /**
     * Does nothing when the list has no InDriverAdapter.
     */
    override fun removeInDriveProposal(proposal: DriveProposal) {
        Log.d(LOG_TAG, "removeInDriveProposal:")
        val recyclerView = findViewById<RecyclerView>(R.id.inDriveProposals)
        (recyclerView.adapter as? InDriverAdapter)?.removeProposal(proposal)
    }

    /**
     * Restores only what onSaveInstanceState wrote. Each address is saved only when it has a
     * location, so the other fields keep the values from the intent.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.containsKey("origin")) {
            savedInstanceState.getParcelable<AddressResult?>("origin")?.let {
                origin = it
            }
        }
        if (savedInstanceState.containsKey("destination")) {
            savedInstanceState.getParcelable<AddressResult?>("destination")?.let {
                destination = it
            }
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (origin.location != null) outState.putParcelable("origin", origin)
        if (destination.location != null) outState.putParcelable("destination", destination)
        super.onSaveInstanceState(outState)
    }

    /**
     * MediaPlayer.create returns an already prepared player, or null, in which case nothing plays.
     * Each call releases and replaces the previous player.
     */
    override fun showRequestCancelled() {
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer.create(this, R.raw.cancel_race)
        try {
            mediaPlayer?.apply {
                // From API 26 the sound uses AudioAttributes with the music stream; older versions
                // set the stream type directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setAudioAttributes(
                            AudioAttributes.Builder()
                                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                    .build()
                    )
                } else {
                    @Suppress("DEPRECATION")
                    setAudioStreamType(AudioManager.STREAM_MUSIC)
                }
                isLooping = false
                start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The proposal list is hidden even when the dialog is already open. The dialog cannot be
     * cancelled by the user and closes through showProposal or showInDriveLoadingFinished.
     */
    override fun showInDriveLoadingDialog() {
        Log.d(LOG_TAG, "showInDriveLoadingDialog:")
        runOnContext { context ->
            val recyclerView = findViewById<RecyclerView>(R.id.inDriveProposals)
            hide(recyclerView)
            if (loadingDialog?.isShowing == true) return@runOnContext
            val dialogBuilder = DialogBuilder(context, layoutInflater)
            dialogBuilder.inflate(R.layout.layout_dialog_in_drive_proposals)
            loadingDialog = dialogBuilder.create()
            loadingDialog?.setCancelable(false)
            loadingDialog?.show()
        }
    }

    /**
     * Swaps the dialog to its finished view, then dismisses after 3 s. Whichever loading dialog is
     * held when the delay ends is the one dismissed.
     */
    override fun showInDriveLoadingFinished() {
        loadingDialog?.let {
            hide(it.findViewById<View>(R.id.in_drive_loading))
            show(it.findViewById<View>(R.id.in_drive_finished))
        }
        // Close the loading dialog after the finished state was shown for a moment
        Handler(Looper.getMainLooper()).postDelayed({ dismissLoadingDialog(this) }, 3000L)
    }

    /**
     * Failure path of onAutoPriceToggled. It writes the value back to the ride and the switch,
     * makes the switch clickable again and shows an error toast.
     */
    override fun restoreServiceSwitch(isChecked: Boolean) {
        ride?.autoRaise = isChecked
        val switchWidget = findViewById<SwitchMaterial>(R.id.inDriveAutoAccept)
        switchWidget.isChecked = isChecked
        switchWidget.isClickable = true
        showToast(R.string.msg_service_update_error)
    }

    /**
     * The checked state mirrors isChecked.
     */
    override fun confirmServiceSwitch(isChecked: Boolean) {
        val switchWidget = findViewById<SwitchMaterial>(R.id.inDriveAutoAccept)
        // ride.autoRaise is left alone here, since onAutoPriceToggled already set it.
        switchWidget.isChecked = isChecked
        switchWidget.isClickable = true
    }

    /**
     * Runs through runOnContext and shows a long toast.
     */
    override fun showToast(messageId: Int) {
        runOnContext {
            Toast.makeText(it, messageId, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows the centre pin and a drag hint, then animates to zoom 19 on the route vertex nearest
     * originPin, with isMarkerAnimating suppressing the boarding line meanwhile. Without originPin
     * it stops after the hint. Without route points the camera goes to the pin itself and no
     * suggestion is computed.
     */
    fun showBoardingLocation() {
        Log.d(LOG_TAG, "showBoardingLocation:")
        show(originMarker)
        Toast.makeText(this, R.string.msg_drag_boarding_location, Toast.LENGTH_LONG).show()
        val originLocation = originPin?.position ?: return
        var hasNewLocation = false
        var newLocation: LatLng = originLocation

        originLabelMarker?.remove()
        routePoints?.minByOrNull {
            ParseGeoPoint(it.latitude, it.longitude)
                    .distanceInKilometersTo(ParseGeoPoint(newLocation.latitude, newLocation.longitude))
        }?.let {
            hasNewLocation = true
            newLocation = it
        }

        isMarkerAnimating = true
        map?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(newLocation, 19f),
                object : GoogleMap.CancelableCallback {
                    override fun onFinish() {
                        isMarkerAnimating = false
                    }

                    override fun onCancel() {
                        isMarkerAnimating = false
                    }
                })

        if (hasNewLocation)
            findNewSuggestLocation(newLocation)
    }

    /**
     * Asks for confirmation. Confirming turns booking off in the session, opens a progress dialog
     * that cannot be cancelled and asks the presenter to cancel, stopping the foreground service
     * in its callback. OK only closes the dialog.
     */
    fun showCancelRideDialog() {
        runOnContext {
            if (currentDialog?.isShowing == true) return@runOnContext

            val dialogBuilder = DialogBuilder(this, layoutInflater).prepare()
            val contentView = dialogBuilder.inflate(R.layout.layout_dialog_cancel_ride)

            val okButton = contentView.findViewById<AppCompatButton>(R.id.popup_button_close)
            okButton.setOnClickListener {
                currentDialog?.dismiss()
            }

            val cancelButton: AppCompatTextView = contentView.findViewById(R.id.cancel)
            cancelButton.setOnClickListener {
                getSessionManager().setBookingAvailable(false)

                // Non-cancelable progress dialog while the cancellation is processed
                val loadingBuilder = DialogBuilder(this, layoutInflater).prepare()
                loadingBuilder.inflate(R.layout.layout_dialog_cancelling_request)
                        .findViewById<TextView>(R.id.text_message)
                        .text = getString(R.string.msg_cancelling_request)
                // Held in errorDialog, so onDestroy dismisses it. Nothing else in this class
                // closes it.
                errorDialog = loadingBuilder.create()
                errorDialog?.setCancelable(false)
                errorDialog?.show()

                presenter.cancelRequest(ride, false) {
                    ForegroundService.stopService(this)
                }
                currentDialog?.dismiss()
            }

            currentDialog = dialogBuilder.create()
            currentDialog?.setCancelable(false)
            currentDialog?.show()
        }
    }

    protected fun showRedFlagDialog() {
        val dialog = ConfirmDialogBuilder(this, layoutInflater)
                .withDefaults()
                .setTitle(getString(R.string.dialog_red_flag_title))
                .setMessage(getString(R.string.dialog_red_flag_label))
                .withPositiveButton()
                .create()
        // create may return null, so show is called safely.
        dialog?.show()
    }

    protected fun showYellowFlagDialog() {
        val dialog = ConfirmDialogBuilder(this, layoutInflater)
                .withDefaults()
                .setTitle(getString(R.string.dialog_red_flag_title))
                .setMessage(getString(R.string.dialog_yellow_flag_label))
                .withPositiveButton()
                .create()
        dialog?.show()
    }

    /**
     * The first proposal creates the adapter and shows the list. Refusing removes the card at
     * once, while accepting leaves list changes to the presenter. The config's
     * timeToAcceptProposal is passed to the adapter. Any waiting dialog closes as soon as a
     * proposal arrives.
     */
    override fun showProposal(proposal: DriveProposal) {
        Log.d(LOG_TAG, "showNewInDriveProposal:")

        if (inDriveAdapter == null) {
            inDriveAdapter = InDriverAdapter(
                    proposals = arrayListOf(),
                    onAccept = { presenter.acceptInDriveProposal(it) },
                    onRefuse = {
                        presenter.refuseInDriveProposal(it)
                        inDriveAdapter?.removeProposal(it)
                    },
                    getSessionManager().config.timeToAcceptProposal
            )

            val recyclerView = findViewById<RecyclerView>(R.id.inDriveProposals)
            recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            recyclerView.adapter = inDriveAdapter
            show(recyclerView)
        }

        loadingDialog?.dismiss()
        loadingDialog = null
        inDriveAdapter?.addProposal(proposal)
    }

    /**
     * Dialog that cannot be cancelled by the user, with a title, a message and OK. It is skipped
     * while currentDialog shows, as the toll and date dialogs below are.
     */
    fun showMessageDialog(title: Int, message: Int) {
        runOnContext { context ->
            if (currentDialog?.isShowing == true) return@runOnContext
            currentDialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    .setTitle(getString(title))
                    .setMessage(getString(message))
                    .setPositiveButton(R.string.ok) { _, _ -> currentDialog?.dismiss() }
                    .setCancelable(false)
                    .show()
        }
    }

    /**
     * The message resource is formatted with type. OK reveals the services card, fading it to full
     * opacity over the system short animation time, and shows the bottom sheet.
     */
    fun showDialogWithArgument(message: Int, type: String) {
        runOnContext { context ->
            if (currentDialog?.isShowing == true) return@runOnContext
            currentDialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    .setTitle(getString(R.string.text_payment_method))
                    .setMessage(getString(message, type))
                    .setPositiveButton(R.string.ok) { _, _ ->
                        currentDialog?.dismiss()
                        val dialogContainer = findViewById<View>(R.id.cardServices)
                        dialogContainer.visibility = View.VISIBLE
                        dialogContainer.animate().alpha(1f)
                                .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                                .setListener(null)
                        val bottomSheetContainer = findViewById<View>(R.id.bottomSheet)
                        bottomSheetContainer.visibility = View.VISIBLE
                    }
                    .setCancelable(false)
                    .show()
        }
    }

    fun showBookingErrorDialog() {
        runOnContext { context ->
            if (currentDialog?.isShowing == true) return@runOnContext
            currentDialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    .setTitle(getString(R.string.msg_trouble_payment_method_title))
                    .setMessage(getString(R.string.msg_trouble_payment_method))
                    .setPositiveButton(R.string.ok) { _, _ -> currentDialog?.dismiss() }
                    .setCancelable(false)
                    .show()
        }
    }

    /**
     * The price slot shows the pix text when payment is enabled, otherwise the formatted price; a
     * null price leaves it empty. The payment method line is hidden when the method is empty.
     */
    fun showArrivalDialog(
            username: String?,
            imageBase: String?,
            price: Double?,
            isPaymentEnabled: Boolean,
            paymentMethod: String?
    ) {
        runOnContext {
            if (currentDialog?.isShowing == true) return@runOnContext
            val builder = DialogBuilder(this, layoutInflater).prepare()
            val contentView = builder.inflate(R.layout.layout_dialog_arrived_driver)
            val textUsername = contentView.findViewById<TextView>(R.id.text_username)
            textUsername.text = username
            val textPrice = contentView.findViewById<TextView>(R.id.text_price)
            val priceText = if (isPaymentEnabled) getString(R.string.text_price_pix)
            else price?.formatPriceWithCurrency(this)
            textPrice.text = priceText

            if (paymentMethod.isNullOrEmpty()) {
                hide(contentView.findViewById<View>(R.id.text_payment_method))
            } else {
                contentView.findViewById<TextView>(R.id.text_payment_method)
                        .text = getString(R.string.text_payment_method_with_value, paymentMethod)
            }

            // Null or malformed image text throws inside this block and is caught, leaving the
            // layout's default driver image.
            try {
                val imageBytes = Base64.decode(imageBase, Base64.DEFAULT)
                val decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                decodedImage?.let {
                    contentView.findViewById<ImageView>(R.id.imageView_driver).setImageBitmap(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            contentView.findViewById<AppCompatImageView>(R.id.popup_button_close)
                    .setOnClickListener { builder.dismiss() }
            currentDialog = builder.create()
            currentDialog?.show()
        }
    }

    /**
     * Removes the arcs from the map. The list itself stays until showSemiCirclePolyline replaces
     * it.
     */
    private fun clearSemiCirclePolygons() {
        semiCirclePolygons?.forEach { polygon -> polygon.remove() }
    }

    /**
     * Replaces the origin pin and its label, adds destination and waypoint markers, then frames
     * every located stop. Labels keep the text before the first comma, so "Av. Paulista, 1000, São
     * Paulo" becomes "Av. Paulista". A blank destination name drops the label but still counts the
     * point for framing.
     */
    fun setMapMarkers() {
        Log.d(LOG_TAG, "setMapMarkers:")
        val allPoints = mutableListOf<LatLng>()
        // marcador origem
        origin.location?.let { loc ->
            val originName =
                    if (origin.name.isNullOrBlank()) getString(R.string.point_of_boarding) else origin.name?.split(
                            ","
                    )?.get(0)
                            ?: ""
            originPin?.remove()
            originLabelMarker?.remove()
            originPin = map?.addMarker(
                    MarkerOptions()
                            .position(loc)
                            .anchor(0.5f, 0.5f)
                            .flat(true)
                            .icon(MapHelper.iconFor(this, R.drawable.ic_avatar_boarding))
            )
            originLabelMarker = map?.addMarker(
                    InfoMarkerBuilder(this)
                            .position(loc)
                            .title(originName)
                            .visible(true)
                            .icon(R.drawable.bg_circle_secondary)
                            .build()
            )
            allPoints.add(loc)
        }

        // marcador destino
        destination.location?.let { loc ->
            destination.name?.takeIf { it.isNotBlank() }?.let {
                destinationMarker = map?.addMarker(
                        InfoMarkerBuilder(this)
                                .position(loc)
                                .title(destination.name?.split(",")?.get(0) ?: "")
                                .visible(true)
                                .icon(R.drawable.bg_circle_secondary)
                                .snippet(getString(R.string.map_marker_destiny_snippet))
                                .build()
                )
            }
            allPoints.add(loc)
        }

        if (waypoints.isNotEmpty()) {
            for (waypoint in waypoints) {
                // Waypoints without a location get no marker and are left out of the framing.
                waypoint.location?.let { location ->
                    map?.addMarker(
                            InfoMarkerBuilder(this)
                                    .position(LatLng(location.latitude, location.longitude))
                                    .title(waypoint.name ?: "")
                                    .icon(R.drawable.img_location_marker)
                                    .flat(true)
                                    .build()
                    )
                    allPoints.add(LatLng(location.latitude, location.longitude))
                }
            }
        }

        // With no located stops the list is empty and the camera stays where it is.
        zoomToFitRoute(allPoints)
    }

    fun showPendingDialog(pending: String) {
        runOnContext { context ->
            if (currentDialog?.isShowing == true) return@runOnContext
            currentDialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    .setTitle(getString(R.string.payment_pending))
                    .setMessage(getString(R.string.content_payment_pending_information, pending))
                    .setPositiveButton(R.string.btn_understood) { _, _ -> currentDialog?.dismiss() }
                    .setCancelable(false)
                    .show()
        }
    }

    /**
     * These overrides map presenter outcomes onto the subclass hooks.
     */
    override fun hideRequest() = stopRaceTasks()

    override fun setCancelEnabled(cancelEnabled: Boolean) {
        // A layout without a cancel button makes this do nothing.
        findViewById<View>(R.id.cancelButton)?.isEnabled = cancelEnabled
    }

    /** The cancel came too late: a driver had already taken the ride. */
    override fun openAcceptedRide() = onRideAccepted()

    override fun showRequestError() = returnToRequest()

    override fun showRideCanceled() = returnToRequest()

    /** Binds the views drawn over the top of the map: the draggable boarding marker. */
    protected fun setupToolbar() {
        bindOriginMarker()
    }

    /** Records the route of this screen's request under the given event. */
    protected fun sendFavoriteAddressUpdate(event: String) {
        // Missing names are sent as empty strings.
        Analytics.logEvent(event, mapOf("origin" to (origin.name ?: ""), "destination" to (destination.name ?: "")))
    }

    /** Points the stored ride id, which the foreground service follows, at the ride held here. */
    protected fun updateServiceRide() {
        ride?.objectId?.let { getSessionManager().setLastRideId(it) }
    }

    /** Not while the centre pin picks the boarding point: the camera centre is the pickup. */
    protected fun zoomToRoute() {
        if (originMarker.visibility != View.VISIBLE) routePoints?.let { zoomToFitRoute(it) }
    }

    /**
     * All three reuse showMessageDialog, so each is skipped while another currentDialog is open.
     */
    protected fun showTollWarning() {
        showMessageDialog(R.string.toll_warning_title, R.string.toll_warning_message)
    }

    protected fun showInvalidDateDialog() {
        showMessageDialog(R.string.invalid_date_title, R.string.invalid_date_message)
    }

    protected fun showMinimumTimeDialog() {
        showMessageDialog(R.string.invalid_date_title, R.string.minimum_time_message)
    }

    /** Name, description and price of a service; a manual service has no price to show. */
    protected fun showServiceDetails(name: String?, iconUrl: String?, price: Double, manual: Boolean, description: String?) {
        runOnContext { context ->
            if (currentDialog?.isShowing == true) return@runOnContext
            val icon = ImageView(context)
            // Glide fills the icon view asynchronously, so the dialog may open before the image
            // appears.
            iconUrl?.let { Glide.with(context).load(Uri.parse(it)).into(icon) }
            // A manual service has a null price, and listOfNotNull drops it, leaving only the
            // description line. Unlike the other alert dialogs here, this one can be cancelled.
            val priceText = if (manual) null else price.formatPriceWithCurrency(context)
            currentDialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    .setTitle(name)
                    .setMessage(listOfNotNull(description, priceText).joinToString("\n"))
                    .setView(icon)
                    .setPositiveButton(R.string.ok) { _, _ -> currentDialog?.dismiss() }
                    .show()
        }
    }
}
