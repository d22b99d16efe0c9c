/*
 * Shows the user's booked rides in a list and implements the BookedRidesView callbacks that
 * BookedRidesPresenter drives. onViewCreated builds the presenter and wires swipe-to-refresh, and
 * each onResume shows the spinner and asks the presenter to fetch. Cancelling a ride goes through
 * a confirmation dialog, then the presenter's delete, then removal of the ride's local database
 * row, notification and scheduled sync. Starting a ride opens the ride-in-progress screen and
 * finishes the host activity.
 */
package com.galnodor.ui.schedule.bookedrides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.core.RideNotifier
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.databinding.FragmentBookedRidesBinding
import com.galnodor.models.Ride
import com.galnodor.models.RideEntity
import com.galnodor.ui.adapter.RideListAdapter
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.utils.ConfirmDialogBuilder
import com.galnodor.utils.ViewUtils
import com.galnodor.workers.RideSyncScheduler

class BookedRidesFragment : Fragment(), BookedRidesView {

    private lateinit var presenter: BookedRidesPresenter

    private var _binding: FragmentBookedRidesBinding? = null
    /**
     * Throws if read before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!

    private lateinit var bookedRidesAdapter: RideListAdapter

    companion object {
        @JvmStatic
        fun newInstance() = BookedRidesFragment()
    }

    /**
     * Finishing the host activity takes the booked list off the back stack; if the fragment is
     * detached, activity is null and only the new screen starts.
     */
    override fun openStartedRide(raceId: String) {
        startActivity(TrafficCorrida.createRaceIntent(requireContext(), raceId))
        activity?.finish()
    }

    /**
     * The toast appears only while online; offline, nothing is shown.
     */
    override fun showNoBookedRides() {
        context?.let {
            if (ViewUtils.isNetworkAvailable(it)) {
                Toast.makeText(it, R.string.no_booked_rides, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Used for a failed fetch: the empty label replaces the list, and the error toast is shown
     * only while online.
     */
    override fun hideBookedRides() {
        ViewUtils.hide(binding.progressBarLoading)
        ViewUtils.show(binding.textViewNoBookedRides)
        ViewUtils.hide(binding.rvBookedRides)

        context?.let {
            if (ViewUtils.isNetworkAvailable(it)) {
                Toast.makeText(it, R.string.fetch_rides_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Each non-empty result builds a fresh adapter, replacing the previous one. An empty list only
     * swaps the list for the empty label.
     */
    override fun showBookedRides(rides: List<Ride>) {
        ViewUtils.hide(binding.progressBarLoading)

        if (rides.isNotEmpty()) {
            bookedRidesAdapter = RideListAdapter(
                rides = rides.toMutableList<Ride?>(),
                onCancelRide = { ride ->
                    showCancelDialog(ride) { rideId, onFinish ->
                        context?.let {
                            // With no context, the trailing elvis calls onFinish directly, so the
                            // dialog is released without deleting anything.
                            ViewUtils.checkConnectionThen(it) { ctx ->
                                presenter.deleteRide(rideId) {
                                    // onFinish runs before the local cleanup. Any exception in the
                                    // cleanup is only printed, and the steps after it are skipped.
                                    // For example, a failing Room delete leaves the notification
                                    // and sync job in place.
                                    try {
                                        onFinish()
                                        val rideEntity = RideEntity.fromRide(ride)
                                        AppRoomDatabase.getDatabase(ctx).rideDao().delete(rideEntity)
                                        RideNotifier(ctx).cancelNotification(ride.notificationId)
                                        RideSyncScheduler.cancel(ctx, ride)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } ?: onFinish()
                    }
                },
                onStartRide = { ride ->
                    presenter.startRide(ride.rideId, requireContext())
                }
            )
            binding.rvBookedRides.layoutManager = LinearLayoutManager(requireContext())
            binding.rvBookedRides.adapter = bookedRidesAdapter

            ViewUtils.hide(binding.textViewNoBookedRides)
            ViewUtils.show(binding.rvBookedRides)
        } else {
            ViewUtils.show(binding.textViewNoBookedRides)
            ViewUtils.hide(binding.rvBookedRides)
        }
    }

    /**
     * The dialog hands its own onFinish to onConfirm, so the caller decides when the dialog
     * completes. If build returns null, nothing is shown.
     */
    private fun showCancelDialog(ride: Ride, onConfirm: (rideId: String, onFinish: () -> Unit) -> Unit) {
        ConfirmDialogBuilder(requireContext(), layoutInflater)
            .withDefaults()
            .setTitle(getString(R.string.booked_ride_cancel_title))
            .setMessage(getString(R.string.booked_ride_cancel_msg, ride.describe(requireContext())))
            .withCancelButton()
            .setOnConfirmListener { onFinish -> onConfirm(ride.rideId, onFinish) } // Pass rideId and onFinish to the handler
            .build()
            ?.show()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBookedRidesBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Hiding the empty label first keeps a stale label off screen until the fresh result arrives.
     */
    override fun onResume() {
        super.onResume()
        ViewUtils.hide(binding.textViewNoBookedRides)
        loadRides()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            // The host application must be MobAppsApplication; otherwise the cast throws.
            val sessionManager = (it.application as MobAppsApplication).sessionManager
            presenter = BookedRidesPresenter(this@BookedRidesFragment, sessionManager)
        }

        binding.swipeRefresh.setOnRefreshListener { onRefreshRequested() }
    }

    private fun loadRides() {
        ViewUtils.show(binding.progressBarLoading)
        presenter.fetch()
    }

    /**
     * Unlike loadRides, this shows no progress bar and relies on the swipe indicator, which is
     * cleared in the fetch callback.
     */
    private fun onRefreshRequested() {
        presenter.fetch {
            binding.swipeRefresh.isRefreshing = false
        }
    }
}
