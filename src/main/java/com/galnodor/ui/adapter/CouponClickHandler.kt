/*
 * Opens the coupon detail screen for a tapped coupon and serves as the (ParseObject) -> Unit row
 * click callback. It copies the coupon's fields from the Parse object into a Bundle under fixed
 * keys and starts CouponsDescription with them. The expiry date is passed as text already
 * formatted with the app's default date pattern.
 */
package com.galnodor.ui.adapter

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import com.galnodor.R
import com.galnodor.databinding.CouponItemBinding
import com.galnodor.ui.coupons.CouponsDescription
import com.parse.ParseObject
import java.text.SimpleDateFormat
import java.util.Locale

internal class CouponClickHandler(private val parent: ViewGroup, private val binding: CouponItemBinding) : (ParseObject) -> Unit {
    override fun invoke(promotions: ParseObject) {
        val context = parent.context
        val intent = Intent(context, CouponsDescription::class.java)
        val bundle = Bundle()
        bundle.putString("titulo", promotions.getString("titulo"))
        // A coupon with "valor_desconto" sends it as a Double under "valor"; otherwise the
        // percentage goes as a String under "porcentagem", so the receiver gets only one of the
        // two keys.
        if (promotions.has("valor_desconto")) {
            bundle.putDouble("valor", promotions.getInt("valor_desconto").toDouble())
        } else {
            bundle.putString("porcentagem", promotions.getInt("porcentagem_desconto").toString())
        }
        bundle.putBoolean("primeira_corrida", promotions.getBoolean("apenas_primeira_corrida"))
        bundle.putBoolean("isLimitedByDestinations", promotions.getBoolean("isLimitedByDestinations"))
        bundle.putBoolean("isLimitedOnePerUser", promotions.getBoolean("isLimitedOnePerUser"))
        // When the coupon has no destinations the cast yields null, and null is stored under
        // "destinations".
        val destinations = promotions.get("destinations") as ArrayList<Parcelable>?;
        bundle.putParcelableArrayList("destinations", destinations)

        val date = promotions.getDate("data_expiracao")
        if (date != null) {
            val pattern = binding.root.context.getString(R.string.date_default_pattern)
            val sdf = SimpleDateFormat(pattern, Locale.getDefault())
            val validate = sdf.format(date)
            bundle.putString("data_expiracao", validate)
        } else {
            // The key is still written, with null, so the receiver can read it whether or not an
            // expiry exists.
            bundle.putString("data_expiracao", null)
        }
        intent.putExtras(bundle)
        context.startActivity(intent)
    }
}
