/*
 * Hosts a tabbed pager of driver lists with a back button and an info button that explains the
 * selected tab. onViewCreated builds a DriversPresenter from the application's sessionManager and
 * starts it. Its setupPages callback creates the pager adapter and links tabs to pages. Tab titles
 * come from the adapter's key for each position, matched against the ListType keys, and the info
 * dialog reuses the selected tab's title to pick its message.
 */
package com.galnodor.ui.drivers

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.databinding.FragmentDriverBinding
import com.galnodor.ui.adapter.DriversPagerAdapter
import com.galnodor.utils.ViewUtils

class DriverFragment : Fragment(), DriverSelectionView {
    private var binding: FragmentDriverBinding? = null
    private lateinit var presenter: DriversPresenter<DriverSelectionView>
    private var dialog: AlertDialog? = null
    private var pagerAdapter: DriversPagerAdapter? = null

    /**
     * Non-null access to binding; it throws NullPointerException if used before onCreateView has
     * set binding.
     */
    private val bind get() = binding!!

    /**
     * Maps a pager position to a title through the adapter's key for it. It returns null before
     * setupPages has made the adapter, or when the key matches neither ListType, which leaves the
     * tab untitled.
     */
    private fun getTitleFor(position: Int): String? {
        return pagerAdapter?.getTabKey(position)?.let { key ->
            when (key) {
                DriverListFragment.ListType.FavoriteList.key -> getString(DriverListFragment.ListType.FavoriteList.titleRes)
                DriverListFragment.ListType.BlackList.key -> getString(DriverListFragment.ListType.BlackList.titleRes)
                else -> null
            }
        }
    }

    /**
     * Works backwards from a displayed title rather than from a key, so it relies on the two
     * ListType title strings being distinct; an unmatched title gives null and no dialog.
     */
    private fun getMessageResFor(title: String): Int?  {
        return when (title) {
            getString(DriverListFragment.ListType.FavoriteList.titleRes) -> R.string.favorite_drivers_info
            getString(DriverListFragment.ListType.BlackList.titleRes) -> R.string.black_list_info
            else -> null
        }
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = getTitleFor(position)
    }

    private fun navigateBack(view: View) {
        activity?.onBackPressed()
    }

    private fun onInfoClicked(view: View) {
        showInfoDialog()
    }

    /**
     * Nothing is shown when the selected tab has no title or no message.
     */
    private fun showInfoDialog() {
        context?.let { ctx ->
            ViewUtils.runInContext(ctx) {
                AlertDialog.Builder(it).apply {
                    getTitleFor(bind.tabLayout.selectedTabPosition)?.let { title ->
                        setTitle(title)
                        getMessageResFor(title)?.let { message ->
                            setMessage(message)
                            setPositiveButton(R.string.dialog_ok) { dialog, _ ->
                                dialog.dismiss()
                            }
                            // A dialog that is still showing is dismissed before the new one
                            // replaces it in the field, so the field always holds the last one
                            // opened, which onDestroyView dismisses.
                            if (dialog?.isShowing == true) {
                                dialog?.dismiss()
                            }
                            dialog = create()
                            dialog?.show()
                        }
                    }
                }
            }
        }
    }

    override fun setupPages(config: DriversPresenter.DriverListsConfig) {
        pagerAdapter = DriversPagerAdapter(this, config)
        bind.apply {
            viewPager.adapter = pagerAdapter
            // The mediator calls configureTab for each page position as the tabs are built, so the
            // tab titles follow the adapter's pages.
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                configureTab(tab, position)
            }.attach()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentDriverBinding.inflate(inflater, container, false)
        return bind.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // onCreateView has already inflated the binding, so callbacks from start(), such as
        // setupPages, can use bind.
        super.onViewCreated(view, savedInstanceState)
        activity?.let { act ->
            val sessionManager = (act.application as MobAppsApplication).sessionManager
            presenter = DriversPresenter(this, sessionManager)
        }
        presenter.start()
        setupClickListeners()
    }

    override fun onDestroyView() {
        // The info dialog goes with the view it was opened from.
        dialog?.dismiss()
        super.onDestroyView()
    }

    fun setupClickListeners() {
        bind.apply {
            // The method references take a View parameter to match the click listener's signature;
            // both handlers ignore it.
            backButton.setOnClickListener(this@DriverFragment::navigateBack)
            infoButton.setOnClickListener(this@DriverFragment::onInfoClicked)
        }
    }
}
