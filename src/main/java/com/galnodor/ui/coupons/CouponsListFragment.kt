/*
 * Shows one page of coupons, set up from the TYPE, lat and lng arguments. Once the view exists, it
 * makes its own presenter from the application's session manager and starts loading, but only when
 * a TYPE argument is present. Results come back through the CouponsView callbacks, which switch
 * couponsFlipper between the list and the empty page. Other code that holds this fragment,
 * including the list adapter that receives it, can add a coupon or forward activation,
 * deactivation and refresh to the presenter.
 */
package com.galnodor.ui.coupons

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.databinding.FragmentCouponsListBinding
import com.galnodor.ui.adapter.CouponListAdapter
import com.galnodor.utils.ViewUtils
import com.parse.ParseObject

class CouponsListFragment : Fragment(), CouponsView {
	/**
	 * Active is the only type, and its key is "active".
	 */
	enum class CouponType(@StringRes val titleRes: Int, val key: String) {
		Active(R.string.profile_payment_title, ACTIVE_KEY),
	}

	private var binding: FragmentCouponsListBinding? = null
	private var adapter: CouponListAdapter? = null
	private lateinit var presenter: CouponsPresenter<CouponsView>
	private var latitude: Double = 0.0
	private var longitude: Double = 0.0

	/**
	 * Throws if used before onCreateView has set the binding.
	 */
	private val requireBinding get() = binding!!

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View {
		binding = FragmentCouponsListBinding.inflate(inflater, container, false)
		return requireBinding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		activity?.let {
			val app = it.application as MobAppsApplication
			presenter = CouponsPresenter(this ,app.sessionManager)
		}
		arguments?.let {
			// The cast gives null when TYPE is missing. In that case no location is stored and
			// nothing is loaded.
			if (it.getSerializable(ARG_TYPE) as CouponType? != null) {
				latitude = it.getDouble("lat")
				longitude = it.getDouble("lng")
				showLoading()
				presenter.loadCoupons(latitude, longitude)
			}
		}
	}

	private fun hideLoading() {
		ViewUtils.hide(requireBinding.containerLoading)
	}

	private fun setupRecycler() {
		val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
		requireBinding.couponsRecycler.let {
			it.layoutManager = layoutManager
			it.adapter = adapter
		}
		requireBinding.couponsFlipper.let {
			// Stepping back from the empty page assumes the list is the child just before it.
			if (it.currentView != null && it.currentView.id == R.id.pageEmptyList) {
				it.showPrevious()
			}
		}
	}

	private fun showLoading() {
		ViewUtils.show(requireBinding.containerLoading)
	}

	override fun showCoupons(promotions: List<ParseObject>?, couponActive: String?) {
		Log.d(TAG, "showCouponsList")
		hideLoading()
		if (!promotions.isNullOrEmpty()) {
			// Every non-empty result replaces the adapter with a fresh copy of the list, carrying
			// over the id of the active coupon.
			adapter = CouponListAdapter(ArrayList(promotions), this, couponActive)
			setupRecycler()
		} else {
			hideCoupons()
		}
	}

	override fun showMessage(@StringRes messageCode: Int) {
		hideLoading()
		// With no context, for example after detaching, the toast is skipped.
		this.context?.let {
			ViewUtils.withContext(it) { context ->
				Toast.makeText(context, messageCode, Toast.LENGTH_LONG).show()
			}
		}
	}

	 fun addCouponToList(coupon: ParseObject) {
		if(adapter == null){
			// With no list yet, the first added coupon starts a new adapter and becomes the active
			// one by its objectId. Later coupons are appended to the existing adapter.
			adapter = CouponListAdapter(arrayListOf(coupon), this, coupon.objectId)
			setupRecycler()
		}else{
			adapter?.addCoupon(coupon)
		}
	}

	override fun hideCoupons() {
		hideLoading()
		// showNext is relative, so it steps only while the list is displayed.
		if (requireBinding.couponsFlipper.currentView?.id != R.id.pageEmptyList) requireBinding.couponsFlipper.showNext()
		requireBinding.emptyMessage.setText(getString(R.string.coupons_not_found))
	}

	/**
	 * Returns "active" for the Active type, or null when no TYPE argument is set.
	 */
	fun getCouponType(): String? = (arguments?.getSerializable(ARG_TYPE) as CouponType?)?.key

	fun onCouponActivated(promotions: ParseObject) {
		val couponObject = promotions.objectId
		// Selection goes by the coupon's objectId. Deactivation sends null in its place.
		presenter.selectCoupon(couponObject, null)
	}

	fun onCouponDeactivated() {
		presenter.selectCoupon(null, null)
	}

	fun refreshCoupons(){
		presenter.refresh()
	}

	companion object {
		private const val ACTIVE_KEY = "active"
		const val TAG =  "CouponsListFragment"
		const val ARG_TYPE = "TYPE"
	}
}
