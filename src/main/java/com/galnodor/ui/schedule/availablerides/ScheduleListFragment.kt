/*
 * Lists rides the user can take, lets them confirm one, and then records it on the device.
 * onViewCreated creates the presenter with the application's session manager. onResume shows the
 * loader and asks the presenter for rides, and the presenter calls back showAvailableRides or
 * showNoAvailableRides. Confirming a ride in the adapter opens a dialog. Its button asks the
 * presenter to accept the ride, and in the callback the ride is saved to the Room table, announced
 * with a notification and passed to RideSyncScheduler.
 */
package com.galnodor.ui.schedule.availablerides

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
import com.galnodor.data.db.models.ScheduledRideEntity
import com.galnodor.databinding.ScheduleListBinding
import com.galnodor.models.Ride
import com.galnodor.ui.adapter.AvailableRidesAdapter
import com.galnodor.utils.ConfirmDialogBuilder
import com.galnodor.utils.ViewUtils
import com.galnodor.workers.RideSyncScheduler

class ScheduleListFragment : Fragment(), AvailableRidesView {

    private lateinit var availableRidesAdapter: AvailableRidesAdapter
    private var binding: ScheduleListBinding? = null
    private lateinit var presenter: AvailableRidesPresenter

    /**
     * Throws if it is called before onCreateView has set the binding.
     */
    private fun requireBinding(): ScheduleListBinding = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = ScheduleListBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onResume() {
        super.onResume()
        ViewUtils.hide(requireBinding().textViewNoRequestsAvailable)
        // onResume comes after onViewCreated, where presenter is assigned, so the list reloads on
        // every resume.
        refreshRides()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The application is cast to MobAppsApplication to reach its shared sessionManager.
        activity?.run {
            presenter =
                AvailableRidesPresenter(
                    this@ScheduleListFragment,
                    (application as MobAppsApplication).sessionManager,
                )
        }

        requireBinding().swipeRefresh.setOnRefreshListener {

            // The callback stops the swipe spinner. A plain refresh uses progressBarLoading
            // instead.
            presenter.loadRides { requireBinding().swipeRefresh.isRefreshing = false }
        }
    }

    override fun showAvailableRides(rides: List<Ride>) = ViewUtils.run {
        hide(requireBinding().progressBarLoading)

        if (rides.isNotEmpty()) {

            // A new adapter is made on every load. Its first callback is ignored, and the second
            // receives the ride the user picked.
            availableRidesAdapter =
                AvailableRidesAdapter(rides, {}) { scheduleRide ->
                    showConfirmDialog(scheduleRide) { ride, onFinish ->
                        context?.let {
                            // If the fragment has no context, the elvis branch still calls
                            // onFinish, so the dialog completes without accepting the ride.
                            runWithContext(it) { context ->
                                presenter.acceptRide(ride) {
                                    try {
                                        // onFinish runs before the storage steps. If the insert,
                                        // notification or scheduling throws, the catch prints the
                                        // trace and the remaining steps are skipped.
                                        onFinish()

                                        // Only the ride's id and its date.time value are stored.
                                        val scheduledRide = ScheduledRideEntity(ride.id, ride.date.time)
                                        AppRoomDatabase.holder.getDatabase(context).scheduledRideDao()
                                            .insert(scheduledRide)

                                        RideNotifier(requireContext())
                                            .notifyRide(ride)

                                        RideSyncScheduler.scheduleRide(context, ride)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } ?: onFinish()
                    }
                }

            requireBinding().rvScheduleRides.apply {
                // A fresh layout manager is set each time along with the new adapter.
                layoutManager = LinearLayoutManager(requireContext())
                adapter = availableRidesAdapter
            }

            hide(requireBinding().textViewNoRequestsAvailable)
            show(requireBinding().rvScheduleRides)
        } else {
            // An empty list shows the empty text without the toast that showNoAvailableRides can
            // show.
            show(requireBinding().textViewNoRequestsAvailable)
            hide(requireBinding().rvScheduleRides)
        }
    }

    override fun showNoAvailableRides() = ViewUtils.run {
        hide(requireBinding().progressBarLoading)
        show(requireBinding().textViewNoRequestsAvailable)
        hide(requireBinding().rvScheduleRides)

        val context = context
        // The toast appears only when a network is available, so an offline failure shows only the
        // empty text.
        if (context != null && isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.error_no_schedule_rides, Toast.LENGTH_LONG).show()
        }
    }

    private fun refreshRides() = ViewUtils.run {

        show(requireBinding().progressBarLoading)

        presenter.loadRides()
    }

    private fun showConfirmDialog(ride: Ride, onConfirm: (Ride, () -> Unit) -> Unit) {

        // Cancelling is turned off, so the dialog closes only through its button. The button
        // passes its onFinish on to onConfirm, which must call it. If build returns null, nothing
        // is shown.
        ConfirmDialogBuilder(requireContext(), layoutInflater)
            .applyDefaults()
            .setTitle(getString(R.string.dialog_schedule_ride_actions_title))
            .setMessage(
                getString(R.string.dialog_schedule_ride_actions_details, ride.describe(requireContext()))
            )
            .disableCancel()
            .setButton { onFinish -> onConfirm(ride, onFinish) }
            .build()
            ?.show()
    }

    companion object ScheduleListFragmentCompanion {

        private const val TAG = "ScheduleListFragment"

        /**
         * JvmStatic makes this factory callable as a static method from Java.
         */
        @JvmStatic fun create() = ScheduleListFragment()
    }
}
