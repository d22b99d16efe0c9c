/*
 * Shows a two-tab schedule screen (available rides and booked rides) and, when opened with the
 * matching status extra, a one-button dialog about a ride with no drivers. onCreate inflates the
 * binding and asks the presenter to load schedules, and the presenter calls back showSchedule to
 * build the pager and tabs. createIntent writes the status, time, date and reminder-flag extras
 * that onCreate reads back. The dialog is kept in a field so that its own button and onDestroy can
 * both dismiss it.
 */
package com.galnodor.ui.schedule

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import com.galnodor.R
import com.galnodor.databinding.RideScheduleBinding
import com.galnodor.ui.adapter.FragmentListStateAdapter
import com.galnodor.ui.base.BaseActivity
import com.galnodor.ui.schedule.availablerides.ScheduleListFragment
import com.galnodor.ui.schedule.bookedrides.BookedRidesFragment
import com.galnodor.utils.ConfirmDialogBuilder
import com.galnodor.utils.ViewUtils
import com.galnodor.workers.RideSyncScheduler

class RideScheduleActivity : BaseActivity(), ScheduleView {

    private var dialog: Dialog? = null
    private lateinit var binding: RideScheduleBinding
    /**
     * Built during construction with this activity as its view; it only calls back showSchedule,
     * which needs binding.
     */
    private val presenter = SchedulePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RideScheduleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must come after the binding is set, because the showSchedule callback writes to
        // binding.viewPager and binding.tabLayout.
        presenter.loadSchedules()

        binding.backButton.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        if (intent.hasExtra(EXTRA_STATUS)) {
            val status = intent.getSerializableExtra(EXTRA_STATUS)
            // Any other status value returns early, so the schedule still loads but no dialog
            // appears.
            if (status != RideSyncScheduler.RideWithoutDriverState.RIDE_WITHOUT_DRIVER_STATE) return
            val time = intent.getStringExtra(EXTRA_TIME).orEmpty()
            val date = intent.getStringExtra(EXTRA_DATE).orEmpty()
            val isTimeToEvent = intent.getBooleanExtra(EXTRA_IS_TIME_TO_EVENT, false)
            showRideDialog(time, date, isTimeToEvent)
        }
    }

    override fun onDestroy() {
        // Closes a dialog that is still showing so its window does not outlive the activity.
        dialog?.dismiss()
        super.onDestroy()
    }

    override fun showSchedule() {

        // The order here must match tabTitles: position 0 is available rides and position 1 is
        // booked rides.
        val fragmentList = listOf<Fragment>(ScheduleListFragment.create(), BookedRidesFragment.newInstance())
        val tabTitles = listOf(
            getString(R.string.tab_available_rides),
            getString(R.string.tab_booked_ride)
        )

        binding.viewPager.adapter = FragmentListStateAdapter(this, fragmentList)

        // Each tab's title is looked up by pager position, so both lists must stay the same
        // length.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
    }

    private fun showRideDialog(time: String, date: String, isTimeToEvent: Boolean) = ViewUtils.runWithContext(this) {

        // The reminder text is used when the flag is set and the plain text otherwise; both are
        // formatted with time first, then date.
        val msg = if (isTimeToEvent) {
            getString(R.string.schedule_ride_no_drivers_remember_message, time, date)
        } else {
            getString(R.string.schedule_ride_no_drivers_message, time, date)
        }
        this.dialog =
            ConfirmDialogBuilder(this, layoutInflater)
                .applyDefaults()
                .setTitle(getString(R.string.schedule_ride_no_drivers_title))
                .setMessage(msg)
                .setButton { dialog?.dismiss() }
                .build()

        dialog?.show()
    }

    companion object RideScheduleCompanion {

        private const val TAG = "RideScheduleActivity"
        private const val EXTRA_STATUS = "status"
        private const val EXTRA_TIME = "time"
        private const val EXTRA_DATE = "date"
        private const val EXTRA_IS_TIME_TO_EVENT = "isTimeToEvent"

        fun createIntent(
            context: Context,
            time: String,
            date: String,
            isTimeToEvent: Boolean,
            status: RideSyncScheduler.RideWithoutDriverState,
        ) =
            Intent(context, RideScheduleActivity::class.java).apply {
                // NEW_TASK lets callers without an activity start this screen, and CLEAR_TASK
                // makes it the only activity in that task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                // The status is stored as a Serializable, and onCreate compares it by equality
                // after reading it back.
                putExtra(EXTRA_STATUS, status)
                putExtra(EXTRA_TIME, time)
                putExtra(EXTRA_IS_TIME_TO_EVENT, isTimeToEvent)
                putExtra(EXTRA_DATE, date)
            }
    }
}
