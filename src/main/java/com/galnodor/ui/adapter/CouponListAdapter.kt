/*
 * Lists coupons and tracks the single active one through selectedCouponId. Tapping a row opens its
 * details through CouponClickHandler, while the row's button toggles activation: it notifies the
 * CouponsListFragment, updates selectedCouponId and redraws every row so each button's text and
 * background match the new selection. addCoupon puts a new coupon on top and makes it the selected
 * one.
 */
package com.galnodor.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.R
import com.galnodor.databinding.CouponItemBinding
import com.galnodor.ui.coupons.CouponsListFragment
import com.parse.ParseObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CouponListAdapter(
    private var couponsList: ArrayList<ParseObject>, private val itemClickListener: CouponsListFragment, private var selectedCouponId: String?
) : RecyclerView.Adapter<CouponListAdapter.CouponViewHolder>() {

    inner class CouponViewHolder(
        private val binding: CouponItemBinding,
        onActivateCouponClicked: (Int) -> Unit,
        onClickCoupon: (ParseObject) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Set in bind, which runs before the row is shown and can be tapped; the root click
         * listener reads it.
         */
        private lateinit var promotions: ParseObject
        init {
            binding.root.setOnClickListener {
                onClickCoupon(promotions)
            }
            binding.codeboxButtonActive.setOnClickListener {
                // The position is read at click time, so it reflects the row's place after list
                // changes rather than its place at creation.
                // A row with no position yet (the list is being laid out again) ignores the tap.
                if (adapterPosition != RecyclerView.NO_POSITION) onActivateCouponClicked(adapterPosition)
            }
        }

        private fun formatExpiryDate(date: Date): String {
            val pattern = binding.root.context.getString(R.string.date_short_pattern)
            val sdf = SimpleDateFormat(pattern, Locale.getDefault())
            return sdf.format(date)
        }

        private fun setButtonBackground(drawableId: Int, button: Button, context: Context) {
            val drawable = ContextCompat.getDrawable(context, drawableId)
            button.background = drawable
        }

        @SuppressLint("SetTextI18n")
        fun bind(promotions: ParseObject, selectedCouponId: String?) {
            this.promotions = promotions
            binding.textTitle.text = promotions.getString("titulo")

            val date = promotions.getDate("data_expiracao")
            // With no expiry date this is null, which clears any validity text left over from a
            // recycled row.
            val validate = date?.let { binding.root.context.getString(R.string.validate_text, formatExpiryDate(it)) }
            binding.textValidity.text = validate

            // The else branch clears the code, since holders are reused for other coupons.
            if (promotions.has("codigo"))
                binding.textCode.text = binding.root.context.getString(R.string.cupom_code, promotions.getString("codigo"))
            else binding.textCode.text = null

            // Comparison is by objectId, so only the row whose id equals the current selection
            // gets the selected text and blue background.
            if (selectedCouponId == promotions.objectId) {
                binding.codeboxButtonActive.text = binding.root.context.getString(R.string.button_selected)
                setButtonBackground(R.drawable.blue_button_background, binding.codeboxButtonActive, binding.root.context)
            } else {
                binding.codeboxButtonActive.text = binding.root.context.getString(R.string.button_not_selected)
                setButtonBackground(R.drawable.primary_button_background, binding.codeboxButtonActive, binding.root.context)
            }
        }
    }

    fun addCoupon(coupon: ParseObject) {
        // A coupon already in the list is ignored and leaves the selection unchanged.
        if (couponsList.contains(coupon))
            return

        selectedCouponId = coupon.objectId
        // Inserting at index 0 shifts every position by one, so all rows are redrawn.
        couponsList.add(0, coupon)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponListAdapter.CouponViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = CouponItemBinding.inflate(inflater, parent, false)
        return CouponViewHolder(view, { position ->
            // Toggle activation of the tapped coupon
            val coupon = couponsList[position]
            // With selection "A", tapping A deactivates it and sets null; tapping B instead
            // activates B and makes "B" the selection. The fragment is told before the field
            // changes.
            if (selectedCouponId != coupon.objectId) {
                itemClickListener.onCouponActivated(coupon)
                selectedCouponId = coupon.objectId
            } else {
                itemClickListener.onCouponDeactivated()
                selectedCouponId = null
            }
            notifyDataSetChanged()
        }, CouponClickHandler(parent, view))
    }

    override fun getItemCount(): Int {
        return couponsList.size
    }

    override fun onBindViewHolder(holder: CouponListAdapter.CouponViewHolder, position: Int) {
        // Guards the index read when the list is empty.
        if (couponsList.isNotEmpty()) {
            val promotion = couponsList[position]
            holder.bind(promotion, selectedCouponId);
        }
    }
}
