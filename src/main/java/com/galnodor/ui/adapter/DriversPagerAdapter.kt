/*
 * Supplies the ViewPager2 pages for the driver lists, at most one favorites page and one
 * black-list page. The init block turns the config flags into an ordered list of factories,
 * favorites first, and that list is both the page count and the position map. For example, if both
 * flags are set, position 0 is the favorites page and position 1 is the black list. If only the
 * black list is set, it becomes position 0.
 */
package com.galnodor.ui.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.galnodor.ui.drivers.DriverListFragment
import com.galnodor.ui.drivers.DriversPresenter.DriverListsConfig

class DriversPagerAdapter(
    fragment: Fragment,
    config: DriverListsConfig
) : FragmentStateAdapter(fragment) {

    /**
     * The list type travels under the TYPE_KEY argument key, so DriverListFragment must read that
     * same key.
     */
    private fun createDriversFragment(listType: DriverListFragment.ListType): DriverListFragment {
        val bundle = Bundle()
        bundle.putSerializable(DriverListFragment.TYPE_KEY, listType)
        return DriverListFragment().apply {
            arguments = bundle
        }
    }

    /**
     * Builds a fresh fragment through the same factory createFragment uses and reads its type. An
     * out-of-range position throws from the ArrayList.
     */
    fun getTabKey(position: Int): String? {
        return (fragmentFactories[position]() as DriverListFragment?)?.type
    }


    /**
     * This must stay declared above the init block, because Kotlin runs initializers in source
     * order and the init block adds to this list.
     */
    private val fragmentFactories = ArrayList<() -> Fragment>()

    init {
        if (config.hasFavoriteList()) {
            fragmentFactories.add { createDriversFragment(DriverListFragment.ListType.FavoriteList) }
        }
        if (config.hasBlackList()) {
            fragmentFactories.add { createDriversFragment(DriverListFragment.ListType.BlackList) }
        }
    }

    /**
     * Each call invokes the factory, so ViewPager2 gets a new instance every time it asks.
     */
    override fun createFragment(position: Int): Fragment = fragmentFactories[position]()

    override fun getItemCount(): Int = fragmentFactories.size
}
