/*
 * Shows a ride in progress on a Google map: the driver's car marker, the remaining route drawn as
 * a grey line with a black line animated over it, pickup, waypoint and passenger markers, a time
 * and distance estimate, a boarding countdown and several dialogs. The presenter drives the screen
 * through the view methods: showRideMap stores and draws a route, and updateLocation handles each
 * driver position by moving the marker, trimming the route, checking stops, deciding whether to
 * ask for a new route and refreshing the estimate. The route points, the markers and the
 * polylineUpdated flag are shared by these steps. initViews must run before any method that
 * touches the lateinit views. The map exists only after onMapReady, which replays a route or
 * driver position stored before it. startOldMarkerAnimation asks the presenter for the driver's
 * location every 15 seconds until stopOldMarkerAnimation or onDestroy.
 */
package com.galnodor.ui.ride.rideinprogress

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galnodor.models.category.Category
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.core.Analytics
import com.galnodor.core.AppNotificationManager
import com.galnodor.data.RideStatus
import com.galnodor.models.Driver
import com.galnodor.models.DriverModel
import com.galnodor.models.Ride2
import com.galnodor.models.RideStop
import com.galnodor.services.ForegroundService
import com.galnodor.ui.base.BaseActivity
import com.galnodor.ui.chat.ChatActivity
import com.galnodor.ui.ridecancel.CancelRideActivity
import com.galnodor.utils.AppUtils
import com.galnodor.utils.CallbackTimerTask
import com.galnodor.utils.CategoryResolver
import com.galnodor.utils.CountryFlags
import com.galnodor.utils.Debouncer
import com.galnodor.utils.DialogBuilder
import com.galnodor.utils.InfoMarkerBuilder
import com.galnodor.utils.MapHelper
import com.galnodor.utils.ViewUtils
import com.parse.ParseGeoPoint
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.min

/**
 * animateRouteProgress divides the animator's Int value by this to get the share of grey route
 * points copied into the black line; a value of 50 copies half of them.
 */
private const val VALUE_MAX = 100

open class RideInProgressActivity :
  BaseActivity(), RideInProgressView, OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener {
  /**
   * Calls go through Debouncer before they reach updatePolyline; updateCarLocation calls it after
   * each trim of the route.
   */
  private val routeUpdateCallback = Debouncer().debounce(::updatePolyline)

  @JvmField
  protected var carLocation: ParseGeoPoint? = null
  /**
   * The full remaining route in grey; drawRoute replaces it, and updatePolyline resets it to the
   * trimmed points.
   */
  @JvmField
  protected var greyRoutePolyline: Polyline? = null
  /**
   * The black line drawn over the grey one; drawRoute starts it empty and animateRouteProgress
   * lengthens it.
   */
  @JvmField
  protected var routePolyline: Polyline? = null
  @JvmField
  protected var userLocation: ParseGeoPoint? = null
  /**
   * Set by showRideStops to the last unreached stop and passed to every route request; cleared
   * once the driver is within 200 m of it.
   */
  @JvmField
  protected var secondRaceDestination: LatLng? = null
  @JvmField
  protected var driverMarker: Marker? = null
  @JvmField
  protected var destinationMarker: Marker? = null
  /**
   * Added by updateLocation outside the approach phases and nulled by setupIconsMap when the map
   * is cleared.
   */
  private var pickupMarker: Marker? = null
  private var firstWaypointMarker: Marker? = null
  private var secondWaypointMarker: Marker? = null
  @JvmField
  protected var userMarker: Marker? = null
  /**
   * Set to the first reported position, then to the marker's position just before each animated
   * move; saved and restored with the instance state.
   */
  @JvmField
  protected var driverLocation: ParseGeoPoint? = null
  private lateinit var timeEstimated: TextView
  private lateinit var timeBoardingContainer: LinearLayout
  private lateinit var timeBoardingChronometer: TextView
  private lateinit var cancelRideLoading: LottieAnimationView
  private lateinit var cancelText: TextView
  @JvmField
  protected var map: GoogleMap? = null
  @JvmField
  protected var markerIconName: String? = null
  @JvmField
  protected var mapReady = false
  /**
   * Not assigned here; refreshPresenter and the countdown's onFinish check isInitialized before
   * using it.
   */
  protected lateinit var presenter: RideInProgressPresenter
  @JvmField
  protected var ride: Ride2? = null
  @JvmField
  protected var category: Category? = null
  @JvmField
  protected var driver: DriverModel? = null
  @JvmField
  protected var mapFragment: SupportMapFragment? = null
  @JvmField
  protected var distanceText: String? = null
  @JvmField
  protected var timeText: String? = null
  /**
   * Route duration in seconds from showRideMap; with distanceToDriver it gives the seconds per
   * metre used by calculateMinutesToOrigin.
   */
  @JvmField
  protected var secondsToDestination: Int = 0
  /**
   * Route length in metres from showRideMap, the divisor in calculateMinutesToOrigin.
   */
  @JvmField
  protected var distanceToDriver: Int = 0
  /**
   * The remaining route. updateCarLocation trims it from the front as the driver advances; null
   * makes updateLocation ask for a route unless one was already requested.
   */
  @JvmField
  protected var routePoints: ArrayList<LatLng>? = null
  @JvmField
  protected var boardingCountdown: CountDownTimer? = null
  /**
   * True once a route request has gone out, which blocks further requests; showRideMap and
   * onResume reset it.
   */
  @JvmField
  protected var polylineUpdated = false
  /**
   * Flipped by each tap of toggleExpansive: false while the info panel sits at full height, true
   * once it has been slid down.
   */
  private var panelExpanded = false
  /**
   * Set only by a user gesture on the map; while true fitCameraToMarkers does nothing, until the
   * centre button clears it.
   */
  private var userMovedCamera = false
  /**
   * Limits the driver-arriving notification to one per activity instance.
   */
  private var arrivalNotified = false
  private var driverLocationTask: TimerTask? = null
  private var driverLocationTimer: Timer? = null
  private var driverInfoDialog: AlertDialog? = null
  /**
   * Saved and restored, so the driver info dialog shows at most once even when the activity is
   * recreated.
   */
  private var driverDialogShown: Boolean = false
  private var confirmationDialog: AlertDialog? = null
  private var securityDialog: AlertDialog? = null
  private var shareDialog: AlertDialog? = null
  private var codeDialog: AlertDialog? = null
  private var secondRaceDialog: AlertDialog? = null
  private var chatDialog: AlertDialog? = null
  private var boardingTimeLimitDialog: AlertDialog? = null
  private lateinit var secondRaceButton: FloatingActionButton
  private var soundPlayer: MediaPlayer? = null
  /** True until the passenger boards. */
  @JvmField
  protected var isAwaitingPickup = true
  /** The estimate shown before the realtime connection was lost. */
  private var estimateBeforeLost: CharSequence? = null

  override fun stopForegroundService() {
    Log.d(TAG, "stopForegroundService:")
    ForegroundService.stopService(this)
  }

  /**
   * A service already running gets a broadcast instead of a second start.
   */
  fun startForegroundService() {
    Log.d(TAG, "startForegroundService:")
    if (ForegroundService.isRunning(this)) {
      LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(ForegroundService.ACTION_RIDE_IN_PROGRESS_NAME))
    } else {
      ForegroundService.startService(mobApplication)
    }
  }

  /**
   * Fits the passenger, pickup and driver markers into view. It returns early while the map view
   * has no size or after the user moved the camera. With no marker set, builder.build() throws and
   * the catch leaves the camera as it was. The padding is a quarter of the screen's smaller side,
   * so on a 1080 by 2340 pixel screen it is 270 pixels.
   */
  open fun fitCameraToMarkers() {
    if (mapFragment?.view == null || userMovedCamera) return
    if (mapFragment?.view?.width == 0 || mapFragment?.view?.height == 0) return
    val builder = LatLngBounds.Builder()
    userMarker?.let {
      builder.include(it.position)
    }
    pickupMarker?.let {
      builder.include(it.position)
    }
    driverMarker?.let {
      builder.include(it.position)
    }
    val width: Int = resources.displayMetrics.widthPixels
    val height: Int = resources.displayMetrics.heightPixels
    val padding = (min(width, height) * 0.25).toInt()
    try {
      val updateCamera = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding)
      map?.moveCamera(updateCamera)
    } catch (exception: Exception) {
      exception.printStackTrace()
    }
  }

  /**
   * Binds the lateinit views and their listeners; every other method that touches timeEstimated,
   * the countdown text or the cancel views needs this to have run first.
   */
  fun initViews() {
    secondRaceButton = findViewById(R.id.secondRaceButton)
    timeEstimated = findViewById(R.id.timeEstimated)
    timeBoardingContainer = findViewById(R.id.timeBoardingContainer)
    timeBoardingChronometer = findViewById(R.id.timeBoardingChronometer)
    cancelRideLoading = findViewById(R.id.cancelRideLoading)
    cancelText = findViewById(R.id.cancelText)
    val toggleExpansive = findViewById<AppCompatImageView>(R.id.toggleExpansive)
    val slidingLayout = findViewById<SlidingUpPanelLayout?>(R.id.backgroundView)
    slidingLayout?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
    toggleExpansive.setOnClickListener {
      Log.d(TAG, " toggleExpansive.setOnClickListener :")
      val container = findViewById<RelativeLayout>(R.id.rideInfoContainer)
      val animator = container.animate()
      animator.duration = 1000L
      if (!panelExpanded) {
        // Slides the info panel down, leaving a third of it visible
        animator.translationY(2f * container.height / 3)
        toggleExpansive.setImageResource(R.drawable.ic_arrow_up)
      } else {
        findViewById<SlidingUpPanelLayout?>(R.id.backgroundView)?.panelState =
          SlidingUpPanelLayout.PanelState.EXPANDED
        toggleExpansive.setImageResource(R.drawable.ic_arrow_down)
        animator.translationY(0f)
      }
      panelExpanded = !panelExpanded
    }
    secondRaceButton.setOnClickListener { showSecondRaceAlert() }
    findViewById<FloatingActionButton>(R.id.buttonCenterMap).setOnClickListener {
      userMovedCamera = false
      fitCameraToMarkers()
    }
  }

  /**
   * Moves the driver marker along the route rather than to the raw position. The first call only
   * records driverLocation. Later calls find the route point closest to the report, animate the
   * marker there and drop the points before it, so a 10-point route with closest index 3 keeps
   * points 3 to 9. An index of 0 or below leaves the route as it is and moves the marker to the
   * reported position.
   */
  private fun updateCarLocation(lat: Double, lng: Double, bearing: Double) {
    Log.d(TAG, "updateCarLocation:")
    carLocation = ParseGeoPoint(lat, lng)
    val latLng = LatLng(lat, lng)
    val isNewMarker: Boolean = driverMarker == null
    if (isNewMarker) {
      // The first driver marker comes from setupIconsMap, placed at the first route point rather
      // than at the reported position. setupIconsMap also clears the map. An empty list places no
      // marker.
      if (routePoints != null) {
        routePoints!!.firstOrNull()?.let {
          setupIconsMap(ParseGeoPoint(it.latitude, it.longitude))
        }
      }
      driverMarker?.setAnchor(0.5f, 0.5f)
      driverMarker?.setRotation(bearing.toFloat())
    }
    // The first position after creation is only stored; no marker moves and no route is trimmed
    // until the next report.
    if (driverLocation == null) {
      driverLocation = ParseGeoPoint(latLng.latitude, latLng.longitude)
    } else {
      val index: Int = MapHelper.closestPointIndex(routePoints, latLng)
      Log.d(TAG, "index :" + index + " polyLineList.size:" + routePoints?.size + ' ')
      driverMarker?.let {
        val src = if (index > 0 && routePoints != null) {
          routePoints!![index]
        } else {
          LatLng(lat, lng)
        }
        if (src != null) {
          // When the marker already sits on the target point, nothing is rotated, saved or
          // animated.
          if (it.position.latitude != src.latitude || it.position.longitude != src.longitude) {
            it.setAnchor(0.5f, 0.5f)
            // A reported bearing is used as it is. A bearing of exactly 0.0 (none reported) is
            // replaced by the bearing from the marker's current position to the new point.
            val rotation: Float =
              if (bearing != 0.0) bearing.toFloat() else MapHelper.bearingBetween(
                it.position, src
              )
            it.setRotation(rotation)
            driverLocation = ParseGeoPoint(it.position.latitude, it.position.longitude)
            // The displayed position is saved only while the driver is on the way or has arrived.
            val status: String? = mobApplication.sessionManager.rideStatus
            if (status == RideStatus.DRIVER_ON_THE_WAY || status == RideStatus.DRIVER_ARRIVED) {
              presenter.saveDisplayedPosition(ride?.objectId, src, "displayedPositions")
            }
            MapHelper.animateMarker(it, src)
          }
        }
      }
      // A fresh ArrayList is built from the subList, so the stored route does not stay tied to the
      // old list.
      routePoints = if (index > 0 && routePoints != null) {
        ArrayList<LatLng>(
          routePoints!!.subList(
            index, routePoints!!.size
          )
        )
      } else {
        routePoints
      }
      routeUpdateCallback("RideInProgressActivity")
    }
    fitCameraToMarkers()
  }

  /**
   * Both branches give kilometres: the remaining route's length when there is a route, otherwise
   * the straight-line distance, or -1 with no destination. The driver-arriving notification is
   * sent once, when the ride is known, the status is driver on the way, the distance is under 1.5
   * km and the application does not suppress it.
   */
  private fun updateDriverDistance(destination: ParseGeoPoint?, driverGeo: ParseGeoPoint?) {
    Log.d(TAG, "updateDriverDistance:")
    val distance: Double = if (routePoints != null) {
      MapHelper.routeDistance(routePoints)
    } else {
      destination?.distanceInKilometersTo(driverGeo) ?: -1.0
    }
    Log.d(TAG, "updateDriverDistance distance:${distance}")
    val meters = 1000 * distance
    "${calculateMinutesToOrigin(meters)} | ${formatDistance(meters)}".also { timeEstimated.text = it }
    val state = mobApplication.sessionManager.rideStatus
    val currentRide = ride
    if (currentRide != null && distance < 1.5 && state != null && state == RideStatus.DRIVER_ON_THE_WAY &&
      !arrivalNotified && !MobAppsApplication.suppressArrivalNotification
    ) {
      AppNotificationManager.notifyDriverArriving(this, mobApplication, currentRide.objectId)
      arrivalNotified = true
    }
  }

  /**
   * Scales the route's duration by the share of distance left: with 2000 m left on a 4000 m route
   * of 600 s, it shows 2000 times 600 over 4000, which is 300 s, as "5 mins". Zero over zero gives
   * NaN, which shows as 0.
   */
  private fun calculateMinutesToOrigin(distance: Double?): String {
    Log.d(TAG, "calculateTimeToOrigin")
    val time = (((distance ?: 0.0) * secondsToDestination) / distanceToDriver) / 60
    Log.d(TAG, "calculateTimeToOrigin result:$time")
    return "${"%.0f".format(if (time.isNaN()) 0.0 else time)} ${"mins"}"
  }

  /**
   * Clears the stop and its marker once the driver is within 200 m; at 150 m it is cleared, at 250
   * m it stays.
   */
  private fun checkSecondRaceDestination(lat: Double, lng: Double) {
    Log.d(TAG, "checkSecondRaceDestination lat:$lat lng:$lng")
    val destination: LatLng = secondRaceDestination ?: return
    val current = ParseGeoPoint(lat, lng)
    val target = ParseGeoPoint(destination.latitude, destination.longitude)
    val distance = current.distanceInKilometersTo(target) * 1000

    if (distance <= 200) {
      clearSecondRaceDestination()
    }
  }

  /**
   * An empty or null route sets both lines to an empty list, which clears them from the map.
   */
  private fun updatePolyline(from: String) {
    val current = this.routePoints
    val routePoints: ArrayList<LatLng>? = if (current != null && current.size != 0) this.routePoints else ArrayList()

    routePoints?.let {
      routePolyline?.points = it
      greyRoutePolyline?.points = it
    }
  }

  /**
   * Returns null while the map is not ready.
   */
  private fun addWaypointMarker(latLng: LatLng): Marker? {
    return map?.addMarker(
      MarkerOptions().position(
        latLng
      ).anchor(0.5f, 0.5f).flat(true).icon(MapHelper.bitmapDescriptorFromResource(this, R.drawable.ic_place_blue))
    )
  }

  /**
   * Removes the marker once the driver is within about 20 m of it; at 15 m it is removed and true
   * is returned.
   */
  private fun removeMarkerIfReached(marker: Marker, finalPosition: LatLng): Boolean {
    val distance = SphericalUtil.computeDistanceBetween(marker.position, finalPosition)
    val isNearFinal = distance / 1000 * 1000 <= 20

    if (isNearFinal) {
      marker.remove()
      return true
    }
    return false
  }

  /**
   * Rounds both values up to a multiple of 5: 430 seconds is 7.2 minutes and gives "10.0", and
   * 1234 m gives "1235.0".
   */
  private fun sendCancelEvent() {
    val minutes = secondsToDestination.toDouble() / 60
    val step = 5.0
    val time = (ceil(minutes / step) * step).toString()
    val distance = (ceil(distanceToDriver / step) * step).toString()
    Log.d(TAG, "sendCancelEvent: time:$time distance:$distance")
    Analytics.logEvent("race_canceled_passanger", mapOf("time" to time, "distance" to distance))
  }

  /**
   * Null counts as 0, so the text shows zero kilometres.
   */
  private fun formatDistance(meters: Double?): String {
    val kilometers = (meters ?: 0.0) / 1000
    Log.d(TAG, "formatDistanceToString:$kilometers")
    return getString(R.string.kilometer_short, AppUtils.formatDecimal(kilometers).toString())
  }

  /**
   * Returns the first label of the host in the base address, or null when the address does not
   * match the pattern; the share link is built from it.
   */
  private fun extractSubdomain(): String? {
    val base_server = "https://tenant.backend.example/parse"
    val regex = Regex("https://(?:www\\.)?([a-zA-Z0-9-]+)\\.[a-zA-Z0-9-]+\\.[a-zA-Z.]+/")
    val matchResult = regex.find(base_server)
    return matchResult?.groups?.get(1)?.value
  }

  /**
   * Shown after a failed cancellation or a price reduction; showCancelLoading swaps the same two
   * views the other way.
   */
  private fun showCancelText() {
    ViewUtils.hide(cancelRideLoading)
    ViewUtils.show(cancelText)
  }

  protected fun showCancelLoading() {
    ViewUtils.hide(cancelText)
    ViewUtils.show(cancelRideLoading)
  }

  companion object {
    private const val REQUEST_CODE: Int = 21
    const val TAG: String = "RideInProgressActivity"
    const val NEW_MESSAGE_ACTION = "ACTION_NEW_MESSAGE_CHAT"
  }

  /**
   * Shows the time left to board and tells the presenter when it runs out. It ticks once a second
   * with minutes and zero-padded seconds, so 125000 ms shows "2:05".
   */
  class BoardingCountdownTimer internal constructor(
    millisInFuture: Long,
    private val activity: RideInProgressActivity
  ) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
      val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
      val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
      activity.timeBoardingChronometer.text = String.format("%d:%02d", minutes.toInt(), seconds.toInt())
    }

    override fun onFinish() {
      // When the time runs out the presenter is told first, if it is assigned, and then the text
      // shows "0:00" in blue.
      ViewUtils.runWithContext(activity) { context: Context ->
        if (activity::presenter.isInitialized) {
          activity.presenter.onBoardingTimeExpired()
        }
        activity.timeBoardingChronometer.text = String.format("%d:%02d", 0, 0)
        activity.timeBoardingChronometer
          .setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryBlue))
      }
    }
  }

  /**
   * Only one share dialog at a time; the button shares a link built from the subdomain and the
   * ride's tracking code, and does nothing while no ride is known.
   */
  private fun showShareRideDialog() {
    ViewUtils.runWithContext(this) { context: Context ->
      if (shareDialog == null || shareDialog?.isShowing == false) {
        val builder = DialogBuilder(context, layoutInflater).withDefaultTheme()
        val view: View = builder.setContentLayout(R.layout.layout_share)
        val shareButton = view.findViewById<Button>(R.id.share)
        shareButton.text = getString(R.string.text_share_tracking_number)
        shareButton.setOnClickListener {
          if (ride != null) {
            val subdomain = extractSubdomain()
            shareTrackingLink("https://tripshare.example/${subdomain}/${ride!!.trackingCode}")
          }
        }
        builder.setTitle(R.string.title_share_tracking_link)
        builder.showCloseButton()
        builder.setAnimation(R.raw.anim_share)
        shareDialog = builder.create()
        shareDialog?.show()
      }
    }
  }

  private fun shareTrackingLink(trackingLink: String) {
    Analytics.logEvent("click_to_share_ride_tracking_link")
    val shareIntent = Intent()
    shareIntent.setAction(Intent.ACTION_SEND)
    shareIntent.putExtra(
        Intent.EXTRA_TEXT,
        getString(R.string.message_share_tracking_link, getString(R.string.title_app_tracking), trackingLink)
    )
    shareIntent.setType("text/plain")

    startActivity(Intent.createChooser(shareIntent, null))
  }

  /**
   * Null leaves the map alone, and an empty list removes both lines. Otherwise the camera animates
   * to the whole route, the old lines are removed so none are left twice, the grey line gets every
   * point, and the black line starts empty and grows with the animator.
   */
  private fun drawRoute(routePoints: ArrayList<LatLng>?) {
    if (routePoints == null) return

    if (routePoints.size > 0) {
      val builder = LatLngBounds.Builder()
      for (latLng in routePoints) {
        builder.include(latLng)
      }
      val width: Int = resources.displayMetrics.widthPixels
      val height: Int = resources.displayMetrics.heightPixels
      val padding = (min(width, height) * 0.25).toInt()
      val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding)
      map?.animateCamera(cameraUpdate)

      val currentPolylineOptions = PolylineOptions().apply {
        color(Color.GRAY)
        width(7f)
        addAll(routePoints)
      }
      greyRoutePolyline?.remove()
      greyRoutePolyline = map?.addPolyline(currentPolylineOptions)
      val polylineOptions = PolylineOptions().apply {
        color(Color.BLACK)
        width(7f)
      }
      routePolyline?.remove()
      routePolyline = map?.addPolyline(polylineOptions)

      userMarker?.setAnchor(0.5f, 0.5f)
      pickupMarker?.setAnchor(0.5f, 0.5f)
      val animator = MapHelper.routeAnimator()
      animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { valueAnimator: ValueAnimator ->
        animateRouteProgress(
          valueAnimator
        )
      })
      animator.start()
    } else {
      greyRoutePolyline?.remove()
      routePolyline?.remove()
    }
  }

  /**
   * With 40 grey points and a value of 25, the share is 0.25 and the black line gets the first 10
   * points.
   */
  private fun animateRouteProgress(valueAnimator: ValueAnimator) {
    val value = valueAnimator.animatedValue as Int
    val percentage = value / VALUE_MAX.toFloat()

    val pointsCount = greyRoutePolyline?.points?.size ?: 0
    val progress: Int = (pointsCount * percentage).toInt()

    routePolyline?.points = greyRoutePolyline?.points?.subList(0, progress) ?: emptyList()
  }

  /**
   * Dialogs are dismissed so their windows don't outlive the activity. The countdown is cancelled
   * because it holds a reference to this activity, and the sound player is released.
   */
  override fun onDestroy() {
    // Stops the 15-second location polling, which would otherwise keep running after the activity
    // is gone.
    stopOldMarkerAnimation()
    shareDialog?.dismiss()
    codeDialog?.dismiss()
    chatDialog?.dismiss()
    driverInfoDialog?.dismiss()
    secondRaceDialog?.dismiss()
    securityDialog?.dismiss()
    boardingTimeLimitDialog?.dismiss()
    confirmationDialog?.dismiss()
    boardingCountdown?.cancel()
    soundPlayer?.release()
    super.onDestroy()
  }

  /**
   * Stops any earlier timer first, so only one poll runs. The first request goes out at once and
   * then every 15 seconds, on the Timer's own thread rather than the main thread.
   */
  override fun startOldMarkerAnimation() {
    Log.d(TAG, "startOldMarkerAnimation:")
    stopOldMarkerAnimation()
    driverLocationTask = CallbackTimerTask {
        Log.d(TAG, "taskDriverLocationUpdate:")
        presenter.requestDriverLocation()
      }
    driverLocationTimer = Timer()
    driverLocationTimer!!.schedule(driverLocationTask, 0, 15000)
  }

  /**
   * Takes a new route from the presenter. polylineUpdated is reset before the isPolyline check, so
   * even without a route a later position may ask again. The texts given are used when both are
   * present; otherwise the estimate is computed with the route's own distance and seconds, so 4000
   * m and 600 s give 10 mins.
   */
  override fun showRideMap(
    isPolyline: Boolean,
    polyLineList: ArrayList<LatLng>?,
    timeText: String?,
    distanceText: String?,
    distance: Int?,
    seconds: Int?
  ) {
    polylineUpdated = false
    if (!isPolyline) return
    Log.d(TAG, "showPolyLine : ${seconds} | ${distance}")
    this.distanceToDriver = distance ?: 0
    this.secondsToDestination = seconds ?: 0

    val timeDistance =  if (distanceText == null || timeText == null) {
      "${calculateMinutesToOrigin(distance?.toDouble())} | ${formatDistance(distance?.toDouble())}"
    } else {
      this.timeText = timeText
      this.distanceText = distanceText
      "$timeText | $distanceText"
    }
    timeEstimated.text = timeDistance
    this.routePoints = polyLineList
    drawRoute(polyLineList)
  }

  /**
   * Any running countdown is cancelled first, so only one updates the text.
   */
  override fun showBoardingCount(time: Long) {
    Log.d(TAG, "showBoardingCount: time:$time")
    ViewUtils.show(timeBoardingContainer)
    boardingCountdown?.cancel()
    boardingCountdown = BoardingCountdownTimer(time, this)
    boardingCountdown?.start()
  }

  /**
   * The cancel event is logged first, while the time and distance fields still hold this ride's
   * values. Polling and the foreground service then stop, and the cancel screen opens before this
   * one finishes.
   */
  override fun showRideCanceled(rideId: String) {
    sendCancelEvent()
    stopOldMarkerAnimation()
    val finishRide = Intent(this, CancelRideActivity::class.java)
    finishRide.putExtra(CancelRideActivity.EXTRA_RIDE_ID, rideId)
    finishRide.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    ForegroundService.stopService(this)
    startActivity(finishRide)
    finish()
  }

  /**
   * Does nothing until the presenter is assigned.
   */
  fun refreshPresenter() {
    if (::presenter.isInitialized) presenter.refresh()
  }

  override fun showBoardingTimeLimit() {
    Log.d(TAG, "showBoardingTimeLimit:")
    ViewUtils.runWithContext(this) {
      // Not shown again while it is showing; it can only be closed with its button.
      if (boardingTimeLimitDialog != null && boardingTimeLimitDialog!!.isShowing) return@runWithContext
      boardingTimeLimitDialog = AlertDialog.Builder(it, R.style.ErrorDialogStyle).setTitle(R.string.boarding)
        .setMessage(R.string.boarding_warning_message)
        .setPositiveButton(getString(R.string.ok), null)
        .setCancelable(false)
        .show()
    }
  }

  /**
   * Later route requests then pass no second destination.
   */
  fun clearSecondRaceDestination() {
    secondRaceDestination = null
    destinationMarker?.remove()
    destinationMarker = null
  }

  /**
   * The driver of the ride and the colour the car is drawn in: the driver marker takes the icon
   * of that colour.
   */
  override fun showRideInfo(driverId: String, carColor: String) {
    Log.d(TAG, "showRideInfo: driver:$driverId vehicle:$carColor")
    markerIconName = carColor
    // With no icon resolved the marker keeps its icon; with no marker yet, setupIconsMap uses the
    // stored name when it creates one.
    getMarkerIcon()?.let { driverMarker?.setIcon(it) }
  }

  /** The ride goes on in its pickup phase (a cancellation did not go through). */
  override fun showCancelFailed() {
    isAwaitingPickup = true
    showCancelText()
    showMessage(R.string.cancel_ride_failed)
  }

  /** Realtime positions stopped: the estimate gives way to a notice until they come back. */
  fun showConnectionLost() {
    // Only the first loss stores the estimate, so a repeated call does not store the notice text
    // as the estimate.
    if (estimateBeforeLost == null) estimateBeforeLost = timeEstimated.text
    timeEstimated.setText(R.string.realtime_connection_lost)
  }

  /** Realtime positions are back: the notice of showConnectionLost goes. */
  fun resetRideView() {
    estimateBeforeLost?.let { timeEstimated.text = it }
    estimateBeforeLost = null
  }

  override fun showPriceReduced() {
    showCancelText()
    super.showMessage(R.string.title_price_reduced)
  }

  /**
   * Picks the driver icon in order: the driver's photo when the configuration asks for it and one
   * is present, then the car icon for markerIconName unless the vehicle type equals "nda", then
   * the category icon, then null. With no driver the vehicle type check throws, and the catch
   * falls through to the category icon.
   */
  protected fun getMarkerIcon(): BitmapDescriptor? {
    try {
      Log.d(TAG, "getMarkerIcon:")
      if (mobApplication.sessionManager.appConfig.useDriverPhotoMarker()) {
        driver?.let { it ->
          if (!it.markerImage.isNullOrEmpty()) {
            val bitmap = AppUtils.decodeBitmap(driver?.markerImage)
            return BitmapDescriptorFactory.fromBitmap(bitmap)
          }
        }
      }
      val specialCategory: Boolean? = driver?.vehicleType?.equals("nda")
      if (!specialCategory!!) {
        if (!markerIconName.isNullOrEmpty()) {
          val carIcon: Int = MapHelper.carIconResource(this, markerIconName!!, driver?.usesAlternateIcon())
          return MapHelper.bitmapDescriptorFromResource(this, carIcon)
        }
      }
    } catch (exception: java.lang.Exception) {
      exception.printStackTrace()
    }

    return if (category != null) BitmapDescriptorFactory.fromResource(category!!.iconResource) else null
  }

  override fun showArrival() {
    // create() returns null on failure, in which case no sound plays. The previous player is
    // released first.
    this.soundPlayer?.release()
    val soundPlayer = MediaPlayer.create(this, R.raw.sfx_alert_generic_2)
    try {
      this.soundPlayer = soundPlayer
      if (soundPlayer != null) {
        // Both branches send the sound to the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          soundPlayer.setAudioAttributes(
            AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
          )
        } else {
          soundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
        soundPlayer.isLooping = false
        soundPlayer.start()
      }
    } catch (exception: Exception) {
      exception.printStackTrace()
    }
  }

  /**
   * The configuration's local-format flag and the session's country code go to the formatter with
   * the number.
   */
  protected fun formatPhoneNumber(toNumber: String): String? {
    val isBrazil: Boolean = mobApplication.sessionManager.appConfig.useLocalPhoneFormat()
    val countryCode: String = mobApplication.sessionManager.country.code
    return CountryFlags.formatPhoneNumber(toNumber, countryCode, isBrazil)
  }

  /**
   * Both are nulled so the next start builds a new Timer, since a cancelled Timer cannot schedule
   * again.
   */
  override fun stopOldMarkerAnimation() {
    Log.d(TAG, "stopOldMarkerAnimation:")
    driverLocationTimer?.purge()
    driverLocationTimer?.cancel()
    driverLocationTask?.cancel()
    driverLocationTimer = null
    driverLocationTask = null
  }

  /**
   * Passes the status to the foreground service through a local broadcast carrying the ride id and
   * status.
   */
  override fun sendRideStatus(rideId: String, idStatus: String) {
    val intent = Intent(ForegroundService.ACTION_SEND_STATUS_RIDE)
    intent.putExtra("rideId", rideId)
    intent.putExtra("status", idStatus)
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
  }

  /**
   * Only the first two stops get markers. When both are unreached the second one wins as
   * secondRaceDestination, so route requests go to the later stop. updateLocation removes each
   * marker once the driver reaches it.
   */
  override fun showRideStops(waypoints: List<RideStop>) {
    Log.d(TAG, "showWaypointsMarkers: waypoints=$waypoints")
    if (waypoints.isNotEmpty() && !waypoints[0].isReached) {
      secondRaceDestination =
        LatLng(waypoints[0].latitude, waypoints[0].longitude)
      firstWaypointMarker = addWaypointMarker(secondRaceDestination!!)
      firstWaypointMarker?.showInfoWindow()
    }

    if (waypoints.size == 2 && !waypoints[1].isReached) {
      secondRaceDestination =
        LatLng(waypoints[1].latitude, waypoints[1].longitude)
      secondWaypointMarker = addWaypointMarker(secondRaceDestination!!)
      secondWaypointMarker?.showInfoWindow()
    }
  }

  /**
   * A code dialog already showing blocks a second; the category text comes from the category's
   * name array.
   */
  fun showCodeDialog(code: String, category: Category) {
    ViewUtils.runWithContext(this) { context: Context ->
      if (codeDialog != null && codeDialog?.isShowing == true) return@runWithContext
      val builder = DialogBuilder(context, layoutInflater).withDefaultTheme()
      val view: View = builder.setContentLayout(R.layout.layout_rider_show_code_dialog)
      view.findViewById<AppCompatTextView>(R.id.textCode).text = code
      view.findViewById<AppCompatTextView>(R.id.textCategory).text = category.valueFromArray(R.array.category_name_text)
      view.findViewById<Button>(R.id.buttonClose).setOnClickListener { codeDialog?.dismiss() }
      codeDialog = builder.create()
      codeDialog?.show()
    }
  }

  /**
   * The colour is lowercased before lookup, so "Red" and "red" give the same drawable.
   */
  protected fun getCategoryDrawable(color: String, category: Category): Drawable? {
    return ContextCompat.getDrawable(
      this, CategoryResolver.drawableFor(this, category, color.lowercase())
    )
  }

  protected fun loadDriverPhoto(url: String) {
    val image = findViewById<AppCompatImageView>(R.id.imageDriver)
    Glide.with(this).load(url).circleCrop().placeholder(R.drawable.ic_default_profile_image_2).into(image)
  }

  fun hideSecondRaceButton() {
    Log.d(TAG, "hideSecondRaceButton:")
    ViewUtils.hide(secondRaceButton)
  }

  /**
   * Handles each driver position in order: the marker and route, the second destination, the stop
   * markers, then whether to ask for a new route, and last the estimate.
   */
  override fun updateLocation(latitude: Double, longitude: Double, bearing: Double) {
    Log.d(TAG, "onLocationDriverUpdate: lat:$latitude lng:$longitude")
    updateCarLocation(latitude, longitude, bearing)
    checkSecondRaceDestination(latitude, longitude)
    firstWaypointMarker?.let {
      val removed = removeMarkerIfReached(it, LatLng(latitude, longitude))
      if (removed) {
        firstWaypointMarker = null
        // The reached flag is also set on the ride's own stop list, which goes with the next route
        // request.
        ride?.waypoints?.get(0)?.isReached = true
      }
    }
    secondWaypointMarker?.let {
      val removed = removeMarkerIfReached(it, LatLng(latitude, longitude))
      if (removed) {
        secondWaypointMarker = null
        ride?.waypoints?.get(1)?.isReached = true
      }
    }
    val state: String? = mobApplication.sessionManager.rideStatus
    val destination: ParseGeoPoint?
    if (!state.equals(RideStatus.DRIVER_ON_THE_WAY, ignoreCase = true) &&
      !state.equals(RideStatus.DRIVER_ARRIVED, ignoreCase = true)
    ) {
      destination = ride?.destination
      if (destination != null && pickupMarker == null) {
        routePoints = null
        pickupMarker = map?.addMarker(
          InfoMarkerBuilder(this).position(LatLng(destination.latitude, destination.longitude))
            .title(getString(R.string.pickup)).snippet(ride?.destinationAddress ?: "")
            .icon(R.drawable.pin_map_destino).build()
        )
      }
    } else {
      destination = userLocation
    }
    val currentRoute = routePoints
    // With a route, no request is made while the driver is within 50 m of it or one is already
    // pending; being off the route with none pending asks for a new one. Without a route, a
    // request goes out unless one is pending.
    val shouldRequestRoute = if (currentRoute != null) {
      val currentPoint = LatLng(latitude, longitude)
      val isOnPolyline = PolyUtil.isLocationOnPath(currentPoint, currentRoute, true, 50.0)
      Log.d(TAG, "Poly valid:$isOnPolyline polylineIsUpdate:$polylineUpdated")
      if (isOnPolyline || polylineUpdated) {
        // Redraws the route when the driver is still on it but a line was hidden
        if (greyRoutePolyline?.isVisible == false || routePolyline?.isVisible == false) {
          drawRoute(currentRoute)
        }
        false
      } else {
        true
      }
    } else {
      !polylineUpdated
    }
    if (shouldRequestRoute && destination != null) {
      val source = LatLng(latitude, longitude)
      val target = LatLng(destination.latitude, destination.longitude)
      val distance = SphericalUtil.computeDistanceBetween(source, target)
      Log.d(TAG, "onLocationDriverUpdate: distance:$distance")
      // A zero distance sends no request and leaves polylineUpdated as it was.
      if (distance > 0) {
        polylineUpdated = true
        Log.d(TAG, "onLocationDriverUpdate: Request new PolyLine")
        presenter.requestRoute(source, target, secondRaceDestination, ride?.waypoints)
      }
    }
    updateDriverDistance(destination, ParseGeoPoint(latitude, longitude))
  }

  /**
   * Stores the map, applies the raw style and turns off the built-in controls. A route stored
   * before the map existed is drawn now, and a driver position stored without a marker gets one
   * through setupIconsMap.
   */
  override fun onMapReady(googleMap: GoogleMap) {
    Log.d(TAG, "onMapReady")
    map = googleMap
    mapReady = true
    val success = googleMap.setMapStyle(
      MapStyleOptions.loadRawResourceStyle(
        this, R.raw.mapstyle
      )
    )
    if (!success) {
      Log.e("MapsActivityRaw", "Style parsing failed.")
    }
    map?.uiSettings?.apply {
      isZoomControlsEnabled = false
      isMyLocationButtonEnabled = false
      isCompassEnabled = false
      isIndoorLevelPickerEnabled = false
      isMapToolbarEnabled = false
    }
    map?.setOnCameraMoveStartedListener(this)
    if (!routePoints.isNullOrEmpty() && (routePoints?.size ?: 0) > 0) {
      showRideMap(true, routePoints, timeText, distanceText, distanceToDriver, secondsToDestination)
    }
    driverLocation?.let {
      if (driverMarker == null) {
        setupIconsMap(it)
      }
    }
  }

  override fun onCameraMoveStarted(reason: Int) {
    // Only user gestures count, so the camera moves made by fitCameraToMarkers and drawRoute do
    // not stop later fitting.
    if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
      userMovedCamera = true
    }
  }

  /**
   * Restores the values written by onSaveInstanceState and, when present, an encoded route under
   * "polyLineList". timeText and distanceText are not part of the saved state, so unless they are
   * already set the estimate is computed from the restored distance and seconds.
   */
  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    driverDialogShown = savedInstanceState.getBoolean("dialogDriverIsShow", false)
    secondsToDestination = savedInstanceState.getInt("secondsDriverToDestiny", 0)
    distanceToDriver = savedInstanceState.getInt("distanceCar", 0)
    if (savedInstanceState.containsKey("polyLineList") && savedInstanceState.getString("polyLineList") != null) {
      val encodedRoute = savedInstanceState.getString("polyLineList")
      if (!encodedRoute.isNullOrEmpty()) {
        routePoints = ArrayList(PolyUtil.decode(savedInstanceState.getString("polyLineList")))
      }
    }
    timeEstimated.text = if (timeText != null && distanceText != null) {
      "$timeText | $distanceText"
    } else {
      "${calculateMinutesToOrigin(distanceToDriver.toDouble())} | ${formatDistance(distanceToDriver.toDouble())}"
    }
    if (savedInstanceState.containsKey("driverLat") && savedInstanceState.containsKey("driverLng")) {
      driverLocation = ParseGeoPoint(savedInstanceState.getDouble("driverLat"), savedInstanceState.getDouble("driverLng"))
    }
    if (savedInstanceState.containsKey("userLat") && savedInstanceState.containsKey("userLng")) {
      userLocation = ParseGeoPoint(savedInstanceState.getDouble("userLat"), savedInstanceState.getDouble("userLng"))
    }
  }

  override fun onResume() {
    super.onResume()
    // Returning to the screen lets the next position request a route again.
    polylineUpdated = false
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putInt("secondsDriverToDestiny", secondsToDestination)
    outState.putInt("distanceCar", distanceToDriver)
    driverLocation?.let {
      outState.putDouble("driverLat", it.latitude)
      outState.putDouble("driverLng", it.longitude)
    }
    userLocation?.let {
      outState.putDouble("userLat", it.latitude)
      outState.putDouble("userLng", it.longitude)
    }
    outState.putBoolean("dialogDriverIsShow", driverDialogShown)
    super.onSaveInstanceState(outState)
  }

  /**
   * Clears the map and adds the markers again: the driver marker with its icon, when one resolves,
   * the second destination with an info window hidden after 15 seconds, and during the approach
   * the passenger's pin, falling back to the ride's origin. It does nothing before onMapReady.
   */
  protected fun setupIconsMap(positionDriver: ParseGeoPoint) {
    Log.d(TAG, "setupIconsMap:")
    map?.let { googleMap ->
      greyRoutePolyline?.isVisible = false
      routePolyline?.isVisible = false
      googleMap.clear()
      // The pickup marker went with the clear, so it is added again on the next update.
      pickupMarker = null
      getMarkerIcon()?.let { icon ->
        driverMarker = googleMap.addMarker(
          MarkerOptions().icon(icon).position(LatLng(positionDriver.latitude, positionDriver.longitude)).flat(true)
        )
      }
      if (secondRaceDestination != null) {
        destinationMarker = googleMap.addMarker(
          MarkerOptions().title(getString(R.string.second_destination)).position(secondRaceDestination!!)
            .anchor(0.5f, 0.5f).flat(true)
            .icon(MapHelper.bitmapDescriptorFromResource(this, R.drawable.ic_place_green))
        )
        destinationMarker?.showInfoWindow()
        ViewUtils.runDelayed(15000L) {
          destinationMarker?.hideInfoWindow()
        }
      }
      val status = mobApplication.sessionManager.rideStatus
      if (status.equals(RideStatus.DRIVER_ON_THE_WAY, ignoreCase = true) ||
        status.equals(RideStatus.DRIVER_ARRIVED, ignoreCase = true)
      ) {
        if (userLocation == null) {
          userLocation = ride?.origin
        }
        userLocation?.let {
          userMarker = googleMap.addMarker(
            MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_map_origem))
              .position(LatLng(it.latitude, it.longitude))
          )
        }
      }
      fitCameraToMarkers()
    }
  }

  /**
   * Shown once per activity and only when the category is known and the name, plate and model are
   * all present. The yes and no question appears when the ride needs the driver confirmed and the
   * session has not stored an answer for this ride. Each answer stores the ride id so it is not
   * asked again and then tells the presenter.
   */
  fun showDriverInfoDialog(
    driverName: String?, driverPhotoUrl: String?, carPlate: String?, carModel: String?
  ) {
    if (driverName.isNullOrEmpty() || carPlate.isNullOrEmpty() || carModel.isNullOrEmpty()) return

    ViewUtils.runWithContext(this) {
        if (category != null && driverInfoDialog == null && !driverDialogShown) {
          val builder = DialogBuilder(this, layoutInflater).withDefaultTheme()
          val view: View = builder.setContentLayout(R.layout.layout_contact_driver)
          val driverImageView = view.findViewById<ImageView>(R.id.driverPhotoImage)
          val yesButton = view.findViewById<AppCompatButton>(R.id.yesButton)
          val noButton = view.findViewById<AppCompatButton>(R.id.noButton)
          val moreInfoButton = view.findViewById<AppCompatTextView>(R.id.moreInfoButton)
          val textMessage = view.findViewById<AppCompatTextView>(R.id.textMessage)
          val buttonCancel = view.findViewById<Button>(R.id.buttonCancel)
          val layoutActions = view.findViewById<LinearLayoutCompat>(R.id.actions)
          ride?.let {
            if (it.needsDriverConfirmation()) {
              val currentUserSessionId = mobApplication.sessionManager.driverInfoRideId
              if (currentUserSessionId != it.objectId) {
                ViewUtils.show(textMessage)
                ViewUtils.show(layoutActions)
                ViewUtils.hide(buttonCancel)
              }
            }
          }
          yesButton.setOnClickListener {
              mobApplication.sessionManager.driverInfoRideId = ride?.objectId
              ViewUtils.hide(textMessage)
              ViewUtils.hide(layoutActions)
              ViewUtils.show(buttonCancel)
              presenter.answerDriverConfirmation(true)
          }

          noButton.setOnClickListener {
              mobApplication.sessionManager.driverInfoRideId = ride?.objectId
              ViewUtils.hide(textMessage)
              ViewUtils.hide(layoutActions)
              ViewUtils.show(buttonCancel)
              presenter.answerDriverConfirmation(false)
          }

          // While the question is visible this only hides it and stores the ride id, without an
          // answer to the presenter; otherwise it closes the dialog.
          moreInfoButton.setOnClickListener {
            if (textMessage.visibility == View.VISIBLE) {
              mobApplication.sessionManager.driverInfoRideId = ride?.objectId
              ViewUtils.hide(textMessage)
              ViewUtils.hide(layoutActions)
              ViewUtils.show(buttonCancel)
            } else {
              driverInfoDialog?.dismiss()
            }
          }
          val category = view.findViewById<TextView>(R.id.driverRank)
          category.text = this.category?.valueFromArray(R.array.driver_rank_text) ?: ""

          view.findViewById<TextView>(R.id.driverName).text = driverName
          view.findViewById<TextView>(R.id.carLicense).text = getString(R.string.driver_plate, carPlate)
          view.findViewById<TextView>(R.id.carModel).text = getString(R.string.rider_car_model, carModel)

          if (driverPhotoUrl.isNullOrEmpty()) {
            Glide.with(this).load(R.drawable.ic_default_profile_image_2).circleCrop().into(driverImageView)
          } else {
            Glide.with(this).load(driverPhotoUrl).circleCrop().placeholder(R.drawable.ic_default_profile_image_2).into(driverImageView)
          }
          buttonCancel.setOnClickListener { driverInfoDialog?.dismiss() }
          driverDialogShown = true
          driverInfoDialog = builder.create()
          driverInfoDialog?.show()
        }
      }
  }

  /**
   * Not shown twice at once; it cannot be cancelled and its only button closes it.
   */
  fun showConfirmationDialog() {

    ViewUtils.runWithContext(this) {
        if (confirmationDialog != null && confirmationDialog?.isShowing == true) return@runWithContext
        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setTitle(resources.getString(R.string.title_cancel_permission))
        dialog.setMessage(resources.getString(R.string.message_cancel_permission))
        dialog.setButton(
          DialogInterface.BUTTON_NEUTRAL, getString(R.string.title_ok)
        ) { dialog1: DialogInterface?, which: Int -> dialog1?.dismiss() }
        dialog.show()
        confirmationDialog = dialog
      }
    }

  /**
   * A chat dialog already showing is replaced by the new one, which closes by itself after 10
   * seconds; the positive button opens the chat with this driver.
   */
  protected fun showDriverChatDialog(driver: Driver) {
    if (isFinishing) return

    ViewUtils.runWithContext(this) {
        if (chatDialog != null && chatDialog?.isShowing == true) {
          chatDialog?.dismiss()
        }

        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.need_help))
        builder.setMessage(getString(R.string.chat_from_driver_message))
        builder.setPositiveButton(getString(R.string.chat_from_driver_message_button)) { dialog: DialogInterface?, which: Int ->
            chatDialog?.dismiss()
            startActivity(ChatActivity.newIntent(this, driver))
        }
        builder.setNegativeButton(getString(R.string.ok)) { dialog: DialogInterface?, which: Int -> chatDialog?.dismiss() }
        chatDialog = builder.create()
        chatDialog?.show()
        ViewUtils.runDelayed(10000L) {
          chatDialog?.dismiss()
        }
      }
    }

  /**
   * A bottom dialog of safety options; the share buttons are hidden when the configuration says
   * so. A tap on the background closes it, share opens the share dialog, and emergency calls the
   * police number with REQUEST_CODE.
   */
  fun showSecurityResourcesDialog() {
    Log.d(TAG, "showSecurityResources: ")
    ViewUtils.runWithContext(this) { context: Context ->
        if (securityDialog != null && securityDialog?.isShowing == true) return@runWithContext
        val builder = DialogBuilder(context, layoutInflater).withTheme(R.style.BottomDialogStyle)
        val v: View = builder.setContentLayout(R.layout.layout_security_options)
        if (mobApplication.sessionManager.appConfig.hideShareOptions()) {
          val share = v.findViewById<View>(R.id.buttonShare)
          ViewUtils.hide(share)
          val shareRecordButton = v.findViewById<View>(R.id.buttonShareRecord)
          ViewUtils.hide(shareRecordButton)
        }
        v.findViewById<RelativeLayout>(R.id.backgroundView)
          .setOnClickListener { builder.dismiss() }
        val buttonEmergency = v.findViewById<AppCompatTextView>(R.id.textEmergency)

        buttonEmergency.text = getString(R.string.emergency_help, getString(R.string.number_police))
        v.findViewById<LinearLayoutCompat>(R.id.buttonShare).setOnClickListener {
            Analytics.logEvent("open_share_ride_dialog")
            builder.dismiss()
            showShareRideDialog()
        }
        v.findViewById<LinearLayoutCompat>(R.id.buttonEmergency).setOnClickListener {
            AppUtils.callPhone(this, getString(R.string.number_police), REQUEST_CODE)
            builder.dismiss()
        }
        securityDialog = builder.create()
        securityDialog?.show()
      }
    }

  fun showSecondRaceAlert() {
    Log.d(TAG, "showSecondRaceAlert:")
    ViewUtils.runWithContext(this) {
        // The button is shown even when the alert is already showing and none is added.
        ViewUtils.show(secondRaceButton)
        if (secondRaceDialog != null && secondRaceDialog?.isShowing == true) return@runWithContext
        val builder = AlertDialog.Builder(this, R.style.ErrorDialogStyle)
        builder.setCancelable(false)
        builder.setTitle(getString(R.string.second_race_request))
        builder.setMessage(getString(R.string.second_race_request_message))
        builder.setPositiveButton(getString(R.string.okay), null)
        secondRaceDialog = builder.create()
        secondRaceDialog?.show()
      }
    }
}
