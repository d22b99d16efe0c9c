/*
 * Hands the ride id to RideDetailsPresenter. The presenter then does one of three things: closes
 * the screen; fills it through showRideDetails, showRideStatus, showDetailsRoute and one
 * showHelpAction per help subject; or reports an error. The presenter is built with the activity
 * as its view before onCreate runs, and reaches the view only after loadRide.
 */
package com.galnodor.ui.ridedetails

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.galnodor.R
import com.galnodor.models.Driver
import com.galnodor.models.Ride2
import com.galnodor.ui.base.BaseActivity
import com.galnodor.ui.ridehelp.web.RideHelpWebActivity
import com.galnodor.ui.ridehelp.web.WebHelpLink
import com.galnodor.utils.TripFormatter
import com.galnodor.utils.ViewUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.parse.ParseGeoPoint
import java.text.DateFormat

/** One past ride (extra "rideId"): route, driver, price, payment, status and its help pages. */
class RideDetailsActivity : BaseActivity(), RideDetailsView {

    private val presenter = RideDetailsPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ride_details)
        findViewById<Button>(R.id.rideDetailsBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        presenter.loadRide(intent.getStringExtra("rideId"))
    }

    private fun text(id: Int, value: CharSequence?) {
        findViewById<TextView>(id).text = value
    }

    override fun showRideDetails(ride: Ride2, driver: Driver?) {
        ViewUtils.hide(findViewById(R.id.rideDetailsMessage))
        ViewUtils.show(findViewById(R.id.rideDetailsContent))
        text(R.id.rideDetailsDate, ride.createdAt?.let { DateFormat.getDateTimeInstance().format(it) })
        text(R.id.rideDetailsOrigin, ride.pickupAddress)
        text(R.id.rideDetailsDestination, ride.destinationAddress)
        // Joins the name and the plate with a dot, leaving out whichever is null; with neither,
        // the line is empty.
        text(R.id.rideDetailsDriver, listOfNotNull(driver?.name, ride.plate).joinToString(" · "))
        // The total is shown when set, else the price; with neither, the field is cleared.
        text(R.id.rideDetailsPrice, (ride.total ?: ride.price)?.let { TripFormatter.formatPriceWithCurrency(it.toDouble(), this) })
        text(R.id.rideDetailsPayment, ride.paymentObject?.getString("nome"))
    }

    override fun showDetailsRoute(originGeoPoint: ParseGeoPoint?, destinationGeoPoint: ParseGeoPoint?) {
        val points = listOfNotNull(originGeoPoint, destinationGeoPoint).map { LatLng(it.latitude, it.longitude) }
        // Without either point, no map is touched.
        if (points.isEmpty()) return
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?)?.getMapAsync { map ->
            val bounds = LatLngBounds.builder()
            points.forEach { map.addMarker(MarkerOptions().position(it)); bounds.include(it) }
            // The camera goes to the centre of the points at a fixed zoom of 13 rather than
            // fitting them; a single point centres on itself.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.build().center, 13f))
        }
    }

    override fun showHelpAction(action: WebHelpLink.WebHelpAction, subject: String?) {
        val title = getString(action.titleRes)
        // Each call appends a button, so calling twice for one subject adds two.
        findViewById<LinearLayout>(R.id.rideDetailsHelp).addView(Button(this).apply {
            text = title
            setOnClickListener {
                // help_page_url is formatted with the subject's page and the ride's subject, and a
                // null subject becomes empty text.
                val url = getString(R.string.help_page_url, action.page, subject.orEmpty())
                startActivity(RideHelpWebActivity.createIntent(this@RideDetailsActivity, WebHelpLink(title, url, action)))
            }
        })
    }

    override fun showRideDetailsError() {
        text(R.id.rideDetailsMessage, getString(R.string.ride_details_error))
    }

    override fun showRideStatus(statusResId: Int) {
        text(R.id.rideDetailsStatus, getString(statusResId))
    }

    override fun hideRideDetails() {
        // Finishing is all this screen does when there is no ride id to load.
        finish()
    }
}
