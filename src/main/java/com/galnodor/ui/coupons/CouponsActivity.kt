/*
 * Shows the coupon screen: it reads an optional location and coupon code from the launching
 * intent, starts a presenter with that location, and then builds a tabbed pager beside a code
 * entry box. Submitting a non-empty code shows a loader and asks the presenter to apply it at the
 * same location. The presenter reports back through the view callbacks: showCoupon hides the
 * loader and hands the coupon to the pager's fragments, and showMessageDialog shows an alert.
 */
package com.galnodor.ui.coupons

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.galnodor.R
import com.galnodor.databinding.CodeboxPageBinding
import com.galnodor.ui.adapter.CouponsAdapter
import com.galnodor.ui.base.BaseActivity
import com.galnodor.utils.ViewUtils
import com.parse.ParseObject

class CouponsActivity : BaseActivity(), CouponDetailView {
    private lateinit var binding: CodeboxPageBinding
    private var adapter: CouponsAdapter? = null
    private lateinit var presenter: CouponsPresenter<CouponDetailView>
    private var dialog: AlertDialog? = null
    /**
     * Stays 0.0 when the intent lacks the extra; the same pair goes to the presenter, the pager
     * adapter and every applyCoupon call.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    /**
     * Starts as an empty string, but getStringExtra can replace it with null.
     */
    private var couponCode: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CodeboxPageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Extras must be read before the presenter starts and setupPages runs, since both use
        // these values.
        if (intent.hasExtra("lat")) {
            latitude = intent.getDoubleExtra("lat", 0.0)
        }
        if (intent.hasExtra("lng")) {
            longitude = intent.getDoubleExtra("lng", 0.0)
        }
        if (intent.hasExtra("coupon")) {
            couponCode = intent.getStringExtra("coupon")
        }

        val sessionManager = mobApplication.sessionManager
        presenter =  CouponsPresenter(this, sessionManager)
         presenter.start(latitude, longitude)
        setupPages()
    }

    /**
     * Only the tab whose adapter key equals the Active key gets a title; any other position gets
     * null, which leaves its tab without text.
     */
    private fun getTabTitle(position: Int): String? =
        if (adapter?.getTabKey(position) == CouponsListFragment.CouponType.Active.key) {
            getString(CouponsListFragment.CouponType.Active.titleRes)
        }
        else null

    private fun setTabTitle(tab: TabLayout.Tab, position: Int) {
        tab.text = getTabTitle(position)
    }

    private fun onBackClicked(view: View){
        onBackPressed()
    }

    private fun onSearchClicked(binding: CodeboxPageBinding, view: View){
        // Only the length is checked, so a code of just spaces such as "  " is still sent to the
        // presenter.
        if(binding.codeboxEdittext.text.isNotEmpty()){
            showLoader()
            presenter.applyCoupon(latitude, longitude, binding.codeboxEdittext.text.toString())
        }else {
            showMessageDialog(R.string.coupons_empty_code_title, R.string.coupons_empty_code_message)
        }
    }

    override fun setupPages()
    {
        adapter = CouponsAdapter(this, latitude, longitude)
        binding.pageViewpager.adapter = adapter
        TabLayoutMediator(binding.pageTabs, binding.pageViewpager) { tab, position ->
            setTabTitle(tab, position)
        }.attach()

        binding.backButton.setOnClickListener(this::onBackClicked)
        // This skips only null: the default "" still passes and sets empty text.
        couponCode?.let {
            binding.codeboxEdittext.setText(couponCode)
        }
        binding.codeboxSubmit.setOnClickListener{ onSearchClicked(binding, it)}
    }

    override fun showMessageDialog(title: Int, message: Int){
        // A new alert is built only when none exists or the last one is no longer showing, so a
        // second message that arrives while one is visible is dropped.
        if(dialog == null || dialog != null && !dialog!!.isShowing){
            dialog = AlertDialog.Builder(this, R.style.ThemeOverlay_MobAppsMaterialComponents_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, null)
                .setCancelable(false)
                .show()
        }
    }

    override fun showCoupon(coupon: ParseObject) {
        hideLoader()
        adapter?.dispatchCouponToFragments(coupon)
    }

    override fun hideLoader() {
        ViewUtils.hide(binding.codeboxLoader)
        ViewUtils.show(binding.codeboxContent)
        // Clearing the box here means a successfully shown coupon empties the code field.
        binding.codeboxEdittext.setText("")
    }

    fun showLoader(){
        ViewUtils.show(binding.codeboxLoader)
        ViewUtils.invisible(binding.codeboxContent)
    }
}
