/*
 * Supplies a ViewPager's pages and tab titles from one list of TitledFragment items, resuming only
 * the current page.
 */
package com.galnodor.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

open class TabFragmentPagerAdapter(
    fm: FragmentManager,
    @SuppressLint("StaticFieldLeak") private val context: Context,
    private val fragments: List<TitledFragment>
) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    interface TitledFragment {
        @get:StringRes
        val title: Int
    }

    override fun getCount(): Int = fragments.size

    /**
     * Each list entry must also be a Fragment, or this cast throws ClassCastException.
     */
    override fun getItem(position: Int) = fragments[position] as Fragment

    /**
     * The title is a string resource id resolved through context each time a title is requested.
     */
    override fun getPageTitle(position: Int): CharSequence? = context.getString(fragments[position].title)
}
