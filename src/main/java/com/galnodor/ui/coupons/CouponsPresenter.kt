/*
 * Keeps the client's coupon choice in step between the server and sessionManager.promotionId:
 * every successful cloud call that returns or sets a coupon also updates the session. The last
 * coordinates passed to start or loadCoupons are kept so that refresh can reload the list without
 * them.
 */
package com.galnodor.ui.coupons

import com.galnodor.R
import com.galnodor.data.SessionManager
import com.galnodor.ui.base.BasePresenter
import com.galnodor.utils.ViewUtils
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseObject
import kotlinx.coroutines.launch

/**
 * The client's coupons on the server ("Cupom" rows the client added by code). The coupons screen
 * ([CouponDetailView]) adds coupons by code; each list tab ([CouponsView]) lists them and picks
 * the one the next ride uses, kept on the server and in the session as the promotion.
 */
class CouponsPresenter<V>(private val view: V, private val sessionManager: SessionManager) : BasePresenter() {

    private var latitude = 0.0
    private var longitude = 0.0

    fun start(lat: Double, lng: Double) {
        latitude = lat
        longitude = lng
    }

    fun applyCoupon(lat: Double, lng: Double, code: String) {
        // The view must be a CouponDetailView here; any other type throws ClassCastException at
        // this cast.
        val screen = view as CouponDetailView
        launch {
            try {
                val coupon = ParseCloud.callFunction<ParseObject>(
                    "applyCoupon", mapOf("code" to code.trim(), "lat" to lat, "lng" to lng)
                )
                // An applied coupon becomes the chosen promotion at once.
                sessionManager.promotionId = coupon.objectId
                ViewUtils.runOnMain { screen.showCoupon(coupon) }
            } catch (e: ParseException) {
                ViewUtils.runOnMain {
                    screen.hideLoader()
                    // The loader is hidden here only on failure; on success it is left to
                    // showCoupon.
                    screen.showMessageDialog(R.string.coupons_error_title, refusal(e.code))
                }
            }
        }
    }

    fun loadCoupons(lat: Double, lng: Double) {
        latitude = lat
        longitude = lng
        val list = view as CouponsView
        launch {
            try {
                val result = ParseCloud.callFunction<Map<String, Any?>>(
                    "getCoupons", mapOf("lat" to lat, "lng" to lng)
                )
                // The reply is a map in which "coupons" holds the list and "active" holds the
                // chosen coupon id. That id may be null, which then clears the promotion.
                @Suppress("UNCHECKED_CAST")
                val coupons = result["coupons"] as List<ParseObject>?
                val active = result["active"] as String?
                sessionManager.promotionId = active
                ViewUtils.runOnMain { list.showCoupons(coupons, active) }
            } catch (e: ParseException) {
                ViewUtils.runOnMain { list.showMessage(R.string.coupons_load_error) }
            }
        }
    }

    /** Makes [couponId] the coupon of the next ride; null drops the chosen one. */
    fun selectCoupon(couponId: String?, onSelected: (() -> Unit)?) {
        launch {
            try {
                ParseCloud.callFunction<Any>("selectCoupon", mapOf("couponId" to couponId))
                // The session changes only after the server accepts the choice; a failure leaves
                // it as it was.
                sessionManager.promotionId = couponId
                onSelected?.let { ViewUtils.runOnMain(it) }
            } catch (e: ParseException) {
                (view as? CouponsView)?.let { ViewUtils.runOnMain { it.showMessage(R.string.coupons_load_error) } }
            }
        }
    }

    /**
     * Uses the coordinates from the last start or loadCoupons call, or 0.0 and 0.0 if neither has
     * run.
     */
    fun refresh() = loadCoupons(latitude, longitude)

    /** The server's reason for refusing a code, as the message shown to the client. */
    private fun refusal(code: Int): Int = when (code) {
        // Codes other than these three fall back to the general load error text.
        ParseException.OBJECT_NOT_FOUND -> R.string.coupons_not_found_code
        ParseException.DUPLICATE_VALUE -> R.string.coupons_already_added
        ParseException.OPERATION_FORBIDDEN -> R.string.coupons_expired
        else -> R.string.coupons_load_error
    }
}
