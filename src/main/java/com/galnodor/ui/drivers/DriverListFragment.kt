/*
 * Shows one driver list, either favorites or black list, chosen by the ListType stored under
 * TYPE_KEY in the arguments. onViewCreated builds a presenter, shows a loading overlay and asks
 * the presenter to load that list's key. The presenter answers through showDrivers, hideDrivers or
 * showMessage, and each of these first removes the overlay. Tapping a driver opens a confirmation
 * dialog, and confirming shows the overlay again and passes the driver and the list key to
 * selectDriver. A flipper switches between the list and the ll_no_drivers empty view.
 */
package com.galnodor.ui.drivers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.databinding.FragmentDriverListBinding
import com.galnodor.models.Driver
import com.galnodor.ui.adapter.DriverListAdapter
import com.galnodor.utils.ViewUtils

class DriverListFragment : Fragment(), DriversView {
    private var binding: FragmentDriverListBinding? = null
    private lateinit var presenter: DriversPresenter<DriversView>
    private var driverAdapter: DriverListAdapter? = null
    private var dialog: AlertDialog? = null

    private val bind get() = binding!!

    /**
     * Undoes showLoading: it hides the overlay and lets the window take touches again.
     */
    private fun hideLoading() {
        ViewUtils.hide(bind.containerLoading)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks every touch on the window until hideLoading clears it. That is why
     * showDrivers, showMessage and hideDrivers each begin with hideLoading.
     */
    private fun showLoading() {
        ViewUtils.show(bind.containerLoading)
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,

            )
    }

    /**
     * A null list is treated as no data and routed to hideDrivers. A non-null list, even an empty
     * one, replaces the adapter and switches back to the list page.
     */
    override fun showDrivers(listDrivers: List<Driver>?) {
        hideLoading()
        bind.apply {
            listDrivers?.let {
                // The onDriverClick label lets the guard below return from this click lambda only,
                // ignoring taps while a confirmation is open.
                driverAdapter = DriverListAdapter(it.toMutableList<Driver?>()) onDriverClick@{ driver ->
                    // Only one confirmation dialog at a time
                    dialog?.let { current ->
                        if (current.isShowing) return@onDriverClick
                    }
                    // Because the dialog is not cancelable, only OK or Cancel closes it. OK shows
                    // the overlay, so touches stay blocked until the presenter calls back.
                    dialog =
                        AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                            .setTitle(getString(R.string.dialog_confirm_title))
                            .setMessage(getString(R.string.dialog_confirm_message))
                            .setPositiveButton(R.string.dialog_ok) { _, _ ->
                                showLoading()
                                (arguments?.getSerializable(TYPE_KEY) as ListType?)?.let { listType ->
                                    presenter.selectDriver(driver, listType.key)
                                }
                            }
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .setCancelable(false)
                            .show()
                }
                val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                driversRecycler.layoutManager = linearLayoutManager
                driversRecycler.adapter = driverAdapter

                // showPrevious is relative too, so it steps back to the list only when the empty
                // view is current and does not cycle on repeated calls.
                val current = driversFlipper.currentView
                if (current != null && current.id == R.id.ll_no_drivers) driversFlipper.showPrevious()
            } ?: run {
                hideDrivers()
            }
        }
    }

    /**
     * Toast.makeText treats messageCode as a string resource id.
     */
    override fun showMessage(messageCode: Int) {
        hideLoading()
        context?.let { ctx ->
            ViewUtils.runInContext(context = ctx) {
                Toast.makeText(it, messageCode, Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    override fun hideDrivers() {
        hideLoading()
        bind.apply {
            // showNext is relative, so it steps only while the list, not the empty view, is
            // displayed.
            if (driversFlipper.currentView?.id != R.id.ll_no_drivers) driversFlipper.showNext()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentDriverListBinding.inflate(inflater, container, false)
        return bind.root
    }


    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let { act ->
            val sessionManager = (act.application as MobAppsApplication).sessionManager
            presenter = DriversPresenter(this, sessionManager)
        }
        (arguments?.getSerializable(TYPE_KEY) as ListType?)?.let {
            // Loading starts only when the arguments carry a ListType. Without one, no load is
            // requested and touches stay enabled.
            showLoading()
            presenter.load(it.key)
        }

    }

    // Key of the list type passed in the arguments
    val type: String? get() = (arguments?.getSerializable(TYPE_KEY) as ListType?)?.key

    /**
     * key is what the presenter receives for loading and selecting. titleRes is used by
     * DriverFragment both for tab titles and to choose the info message.
     */
    enum class ListType(
        @StringRes val titleRes: Int,
        @DrawableRes val iconRes: Int,
        val key: String,
    ) {
        BlackList(R.string.black_list, R.drawable.ic_unfavorite, BLACK_LIST_KEY),
        FavoriteList(R.string.favorite_drivers, R.drawable.ic_heart, FAVORITE_LIST_KEY),
    }

    companion object {
        /**
         * FavoriteList.key is "favoriteDrivers", the value DriverFragment compares with the pager
         * adapter's tab key to name that tab.
         */
        private const val FAVORITE_LIST_KEY = "favoriteDrivers"
        private const val BLACK_LIST_KEY = "blackList"
        /**
         * Arguments key under which the ListType is stored as a Serializable.
         */
        const val TYPE_KEY = "TYPE"
    }
}
