/*
 * Supplies the pages of a ViewPager2 coupon screen from a list of fragment factories, so a page's
 * fragment is only built when requested. One page is registered, the active coupons list, which
 * receives its type and the lat/lng through its arguments. dispatchCouponToFragments pushes a
 * coupon to each CouponsListFragment the activity's fragment manager currently holds.
 */
package com.galnodor.ui.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.galnodor.ui.coupons.CouponsListFragment
import com.galnodor.ui.coupons.CouponsListFragment.CouponType
import com.parse.ParseObject

class CouponsAdapter(
    val activity: FragmentActivity,
    lat: Double,
    lng: Double
) : FragmentStateAdapter(activity) {

    /**
     * Index in this list is the page position, and its size is the page count.
     */
    private val fragmentFactories: ArrayList<() -> Fragment> = arrayListOf()

    init {
        fragmentFactories.add {
            buildCouponsFragment(CouponType.Active, lat, lng)
        }
    }

    private fun buildCouponsFragment(type: CouponType, lat: Double, lng: Double): CouponsListFragment {
        val couponsFragment = CouponsListFragment()
        couponsFragment.arguments = Bundle().apply {
            putSerializable(CouponsListFragment.ARG_TYPE, type)
            putDouble("lat", lat)
            putDouble("lng", lng)
        }
        return couponsFragment
    }

    fun dispatchCouponToFragments(coupon: ParseObject) {
        // Only fragments already added to the activity's manager are reached, so a page not yet
        // created does not receive the coupon.
        val fragments = activity.supportFragmentManager.fragments
        fragments.forEach { fragment ->
            if (fragment is CouponsListFragment) {
                fragment.addCouponToList(coupon)
            }
        }
    }

    override fun createFragment(position: Int): Fragment = fragmentFactories[position]()

    fun getTabKey(position: Int): String? {
        // Builds a new, unattached fragment on each call just to read its type key.
        return (fragmentFactories[position]() as CouponsListFragment?)?.getCouponType()
    }

    override fun getItemCount(): Int = fragmentFactories.size
}
