/*
 * Shows a paged list of past rides and a highlighted card for the most recent ride, with its route
 * drawn on a map. onCreate builds the presenter, requests the map asynchronously, wraps the list
 * in skeleton placeholders, and then calls observeData. observeData subscribes to the presenter's
 * rides and lastRide LiveData and asks for the first page. Scrolling until the last item is fully
 * visible asks for the next page, using the adapter's item count as the offset. The presenter
 * reports the end of the history, an empty history and connection failures through the
 * HistoricView callbacks, and a click on the card or on a list item opens that ride's details.
 */
package com.galnodor.ui.historic

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.faltenreich.skeletonlayout.Skeleton
import com.faltenreich.skeletonlayout.applySkeleton
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.galnodor.R
import com.galnodor.data.RideStatus
import com.galnodor.databinding.RideHistoryBinding
import com.galnodor.models.Ride2
import com.galnodor.ui.adapter.ItemClickListener
import com.galnodor.ui.adapter.RideAdapter
import com.galnodor.ui.base.BaseActivity
import com.galnodor.ui.ridedetails.RideDetailsActivity
import com.galnodor.utils.AppUtils
import com.galnodor.utils.TripFormatter
import com.galnodor.utils.ViewUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale

class RideHistoryActivity : BaseActivity(), HistoricView, ItemClickListener<Ride2>, OnMapReadyCallback  {

    companion object {
        private const val TAG = "RideHistoricActivity"
    }

    private lateinit var binding: RideHistoryBinding

    private lateinit var presenter: RideHistoricPresenter

    /**
     * Stays null until the first non-empty rides emission; its nullness also tells showLastRide
     * whether the list has already ended the loading state.
     */
    private var adapter: RideAdapter? = null

    /**
     * Set when a page request starts and cleared by the next rides emission; while it is true the
     * adapter's loading item is showing and must be toggled off once.
     */
    private var isLoadingMore = false

    /**
     * Set only by showHistoryEnd and never reset here, so after the end is reported no further
     * page requests are made.
     */
    private var isLastPage = false

    private lateinit var skeletonRecyclerView: Skeleton

    // Mapa
    private var googleMap: GoogleMap? = null

    /**
     * Kept so the camera fitting can read the map view's measured width and height.
     */
    private var mapFragment: SupportMapFragment? = null

    private fun observeData() {
        Log.d(TAG, "InitList")

        presenter.rides.observe(this) { rides ->
            binding.apply {
                // Removes the loading item added at the page request before the new list is
                // applied, so each toggleLoadingItem call on a request is paired with one here.
                if (isLoadingMore) {
                    adapter?.toggleLoadingItem()
                    isLoadingMore = false
                }

                // An empty emission changes nothing on screen; the empty state is shown only
                // through showHistoryEmpty.
                if (rides.isNotEmpty()) {
                    // The adapter and scroll listener are created on the first non-empty list
                    // only, so exactly one listener is attached no matter how many pages arrive.
                    if (adapter == null) {
                        hideLoading()
                        adapter = RideAdapter(this@RideHistoryActivity)
                        rideRecyclerView.adapter = adapter
                        rideRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                super.onScrolled(recyclerView, dx, dy)

                                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?

                                // Verifique se o listener não deve ser executado
                                if (linearLayoutManager == null || recyclerView.adapter == null) {
                                    return
                                }

                                // Atualmente visível
                                val lastVisibleItemPosition: Int = linearLayoutManager.findLastCompletelyVisibleItemPosition()

                                // Verifique se existe um acionamento
                                if (lastVisibleItemPosition == recyclerView.adapter!!.itemCount - 1) {
                                    // The flags stop repeated scroll events from firing duplicate
                                    // page requests. isLastPage is set once showHistoryEnd reports
                                    // the end, which stops the trigger for good.
                                    if (!isLoadingMore && !isLastPage) {
                                        isLoadingMore = true
                                        adapter?.toggleLoadingItem()
                                        Log.d(TAG, "RecyclerView onScrolled to finish count:" + recyclerView.adapter!!.itemCount)
                                        // The offset is read after toggleLoadingItem, so it counts
                                        // whatever that call added to the adapter.
                                        presenter.loadRides(recyclerView.adapter!!.itemCount)
                                    }
                                }
                            }
                        })
                    }

                    // Each emission hands the adapter the whole list held by the LiveData.
                    adapter?.setRides(rides)
                }
            }
        }

        presenter.lastRide.observe(this) { lastRide ->
            showLastRide(lastRide)
        }

        // Skeletons stay up until a non-empty list, the last-ride card, or the empty or error
        // callback hides them.
        showLoading()
        presenter.loadRides()
    }

    /**
     * A null ride leaves the card hidden and changes nothing.
     */
    private fun showLastRide(lastRide: Ride2?) {
        Log.d(TAG, "showLastRide")
        lastRide?.let { nonNullRide ->
            binding.apply {

                // Motorista
                nonNullRide.getDriver()?.let { driverObject ->
                    val driver = AppUtils.parseDriver(driverObject)
                    tvDriverName.text = driver.getName()
                }

                // Placa
                nonNullRide.getPlate()?.let { plate ->
                    tvTruckPlate.text = plate
                }

                // Data de criação
                nonNullRide.createdAt?.let { createdAt ->

                    // Data de criação
                    val sdfData = SimpleDateFormat(getString(R.string.date_format_month), Locale.getDefault())
                    // The same createdAt value fills both the date and the start-time fields, each
                    // with its own pattern from resources.
                    tvDate.text = sdfData.format(createdAt)

                    // Hora do início da jornada
                    val sdfHorario = SimpleDateFormat(getString(R.string.date_format_hour), Locale.getDefault())
                    tvStartTime.text = sdfHorario.format(createdAt)
                }

                // Status da viagem
                nonNullRide.getStatus()?.let { status ->

                    // Distancia percorrida, caso a viagem foi encerrada
                    tvTruckKms.text = when (status.objectId) {
                        // Finished and closed rides put the price-formatted total into the
                        // distance string, or show a dash when there is no total.
                        RideStatus.FINISHED, RideStatus.CLOSED -> nonNullRide.getTotal()?.let {
                            getString(R.string.history_ride_details_distance, TripFormatter.formatPriceWithCurrency(it.toDouble(), this@RideHistoryActivity))
                        } ?: getString(R.string.dash)

                        // Charged rides show the plain formatted total or a no-credits message;
                        // every other status clears the field.
                        RideStatus.CHARGED -> nonNullRide.getTotal()?.let {
                            TripFormatter.formatPriceWithCurrency(it.toDouble(), this@RideHistoryActivity)
                        } ?: getString(R.string.ride_no_credits)

                        else -> ""
                    }

                }

                // Marcadores e limites do mapa
                val builder = LatLngBounds.builder()

                // Origin gets the green marker and destination the default one; each point that
                // exists is added to the bounds builder, and markers are skipped if onMapReady has
                // not yet stored the map.
                nonNullRide.getOrigin()?.let { origin ->
                    val loc = LatLng(origin.latitude, origin.longitude)
                    googleMap?.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_green)).position(loc))
                    builder.include(loc)
                }

                nonNullRide.getDestination()?.let { destination ->
                    val loc = LatLng(destination.latitude, destination.longitude)
                    googleMap?.addMarker(MarkerOptions().position(loc))
                    builder.include(loc)
                }

                // Any exception thrown while setting up the camera is printed and the rest of the
                // card is still filled in.
                try {
                    googleMap?.apply {
                        // Esconder o scroll
                        uiSettings.isScrollGesturesEnabled = false

                        // Aguardar a renderização do mapa para realizar o zoom
                        mapFragment?.view?.let { mapView ->

                            // Obter as dimensões do mapa e ajustar o zoom baseado na distância
                            mapView.post {
                                // A ride with neither origin nor destination has no bounds, and
                                // the camera stays where it is.
                                val bounds = runCatching { builder.build() }.getOrNull() ?: return@post
                                // Runs after the view is posted, so the sizes are measured; a view
                                // that has gone away yields 0.
                                val w = mapFragment?.view?.width ?: 0
                                val h = mapFragment?.view?.height ?: 0
                                val minPadding = 0.25 // 25% de preenchimento

                                // Ajustar a margem baseado em 25% da menor dimensão do mapa
                                val minMetric = minOf(w, h)
                                // Example: an 800 by 600 map gives minMetric 600 and a padding of
                                // 150 pixels on each side.
                                var mapPadding = ((minMetric) * minPadding).toInt()

                                // Ajustar a câmera para cobrir todo o trajeto
                                animateCamera(
                                    CameraUpdateFactory.newLatLngZoom(bounds.center, 15f),
                                    object : GoogleMap.CancelableCallback {

                                        override fun onFinish() {
                                            // The camera first animates to zoom 15 on the bounds'
                                            // centre, and only when that finishes does it snap to
                                            // fit both points; a cancelled animation skips the fit
                                            // and leaves the camera where it stopped.
                                            googleMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, w, h, mapPadding))
                                        }

                                        override fun onCancel() { }
                                    }
                                )

                            }
                        }

                    }
                } catch (e: Exception) { e.printStackTrace() }

                // Evento onClick
                lastRideCardView.setOnClickListener {
                    // Uses the same path as a list-item click, so the card opens the details
                    // screen for this ride.
                    onItemClick(lastRide)
                }

                // Habilitar o layout com dados
                ViewUtils.show(lastRideCardView)
                // The card and the list heading stay hidden until a last ride arrives.
                ViewUtils.show(previousRidesText)
                // A lone ride leaves the list empty, so the card ends the loading (a list shown has ended it)
                if (adapter == null) hideLoading()
            }
        }
    }

    private fun hideLoading() {
        Log.d(TAG, "hideLoading:")
        // Both the list skeleton and the layout's own skeleton are switched together, matching
        // showLoading.
        skeletonRecyclerView.showOriginal()
        binding.skeletonHistoric.showOriginal()
    }

    private fun showLoading() {
        Log.d(TAG, "showLoading:")
        skeletonRecyclerView.showSkeleton()
        binding.skeletonHistoric.showSkeleton()
    }

    override fun onItemClick(item: Ride2?) {
        Log.d(TAG, "onItemClicked:")
        item?.let {
            val intent = Intent(this@RideHistoryActivity, RideDetailsActivity::class.java)
            // The details screen receives only the ride's objectId under the "rideId" key.
            intent.putExtra("rideId", item.objectId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
    }

    override fun showHistoryEnd() {
        // A page already in flight still arrives normally; the flag only blocks later requests.
        isLastPage = true
    }

    override fun showHistoryEmpty() {
        binding.apply {
            // Moves the flipper to its next child, where the empty or error views live; both the
            // empty and the error callback advance it in the same way.
            flRecyclerviewFlipper.showNext()
            ViewUtils.show(noRaceAlert)
            ViewUtils.hide(lastRideCardView)
            ViewUtils.hide(connectionErrorAnimation)
            hideLoading()
        }
    }

    override fun showConnectionError() {
        binding.apply {
            flRecyclerviewFlipper.showNext()
            ViewUtils.hide(noRaceAlert)
            ViewUtils.hide(lastRideCardView)
            ViewUtils.show(connectionErrorAnimation)
            connectionErrorAnimation.playAnimation()
            hideLoading()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate:")
        super.onCreate(savedInstanceState)
        binding = RideHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Iniciar o presenter
        presenter = RideHistoricPresenter(this)

        // Back is routed through the dispatcher so any registered back callbacks still run.
        binding.btBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Iniciar o mapa
        mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment?

        mapFragment?.getMapAsync(this)

        // Obter os rides
        skeletonRecyclerView = binding.rideRecyclerView.applySkeleton(R.layout.list_item_horizontal_loading, 5)
        // Must run after applySkeleton, because showLoading inside observeData uses the lateinit
        // skeletonRecyclerView.
        observeData()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // A last ride shown before this point has no markers or camera fit, since showLastRide
        // reads googleMap only once, when it runs.
        this.googleMap = googleMap

        // Customizar o mapa
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json))
    }

}
