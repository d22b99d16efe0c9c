/*
 * Shows a list of rides with an optional loading row at the end. In the backing list, a null entry
 * marks the loading placeholder. getItemViewType maps it to the loading type, and
 * onCreateViewHolder inflates the loading layout for it, which is never bound. setRides replaces
 * the whole list, and toggleLoadingItem adds or removes the trailing null. Ride rows show an icon,
 * date, time, address and price text, and pass taps to the listener.
 */
package com.galnodor.ui.adapter

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galnodor.R
import com.galnodor.data.RideStatus
import com.galnodor.models.Ride2
import com.galnodor.utils.TripFormatter
import java.text.SimpleDateFormat
import java.util.Locale

class RideAdapter (private val itemClickListener: ItemClickListener<Ride2>) :
    RecyclerView.Adapter<RideAdapter.RideViewHolder>() {

    /**
     * Entries are nullable only so that null can stand for the loading row. Real rides are never
     * null here.
     */
    private val rides = arrayListOf<Ride2?>()

    fun setRides(newRides: List<Ride2>) {
        // Clearing first also drops any loading row, so after a refresh the list holds only the
        // given rides.
        rides.clear()
        rides.addAll(newRides)
        notifyDataSetChanged()
    }

    class RideViewHolder (view: View): RecyclerView.ViewHolder(view) {

        /**
         * Icon source order is base64 first, then iconUrl, then the default drawable. With no
         * service the icon view is left as it was.
         */
        fun bind(ride: Ride2) {
            val rideIcon = itemView.findViewById<AppCompatImageView>(R.id.rideIcon)
            // service is read by key, so the icon depends only on its iconBase64 and iconUrl
            // entries.
            val data = ride.service

            if (data != null) {
                val iconData = data.getString("iconBase64")
                if (iconData != null) {
                    val imageBytes = Base64.decode(iconData, Base64.DEFAULT)
                    // decodeByteArray returns null when the bytes are not a decodable image. In
                    // that case the icon view keeps its previous content, and no URL or default is
                    // tried.
                    val decodedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

                    if (decodedBitmap != null) {
                        rideIcon.setImageBitmap(decodedBitmap)
                    }
                } else {
                    val url = data.getString("iconUrl")
                    if (url != null) {
                        Glide.with(itemView.context).load(Uri.parse(url)).into(rideIcon)
                    } else {
                        val icon = ContextCompat.getDrawable(itemView.context, R.drawable.default_service_icon)
                        rideIcon.setImageDrawable(icon)
                    }
                }
            }

            // With no createdAt, the date and time texts are not touched.
            val createdAt = ride.createdAt
            if (createdAt != null) {
                // Both patterns come from string resources and are formatted in the default
                // locale, so each language can order the date and time its own way.
                val dateFormat = SimpleDateFormat(itemView.context.getString(R.string.ride_date), Locale.getDefault())
                val timeFormat = SimpleDateFormat(itemView.context.getString(R.string.ride_time), Locale.getDefault())
                itemView.findViewById<TextView>(R.id.dateText).text = dateFormat.format(createdAt)
                itemView.findViewById<TextView>(R.id.timeText).text = timeFormat.format(createdAt)
            }

            // The pickup address wins unless it is null or empty. For example, pickup "" with a
            // destination set shows the destination.
            itemView.findViewById<TextView>(R.id.addressText).text = if (ride.pickupAddress.isNullOrEmpty()) ride.destinationAddress else ride.pickupAddress

            val status = ride.rideStatusObject

            if (status != null) {
                val price = ride.price
                // OFFERED and COUNTER_OFFERED show ride_offered with the formatted price, or
                // ride_offered2 when there is no price. ACCEPTED shows the formatted price, or the
                // complete string when the price is null or formatting returns null. Every other
                // status clears the text. For example, ACCEPTED with price null shows complete.
                val priceText = when (status.objectId) {
                    RideStatus.OFFERED, RideStatus.COUNTER_OFFERED -> if (price != null) itemView.context.getString(R.string.ride_offered, TripFormatter.formatPriceWithCurrency(price.toDouble(), itemView.context)) else itemView.context.getString(R.string.ride_offered2)
                    RideStatus.ACCEPTED -> {
                        if (price != null) (TripFormatter.formatPriceWithCurrency(price.toDouble(), itemView.context)
                            ?: itemView.context.getString(R.string.complete)) else itemView.context.getString(R.string.complete)
                    }
                    else -> ""
                }
                itemView.findViewById<TextView>(R.id.price).text = priceText
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RideViewHolder {
        // Any view type other than the ride type gets the loading layout. Both layouts share
        // RideViewHolder, but the loading one is never bound.
        val layoutRes = if (viewType == VIEW_TYPE_RIDE) R.layout.ride_row else R.layout.loading
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(layoutRes, parent, false)
        return RideViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RideViewHolder, position: Int) {
        // The loading row carries no data, so only ride rows are bound and made clickable.
        if (getItemViewType(position) == VIEW_TYPE_RIDE) {
            val ride = rides[position]

            if (ride !=null) {
                holder.bind(ride)
                holder.itemView.setOnClickListener {
                    itemClickListener.onItemClick(ride)
                }
            }
        }
    }

    fun toggleLoadingItem() {
        // The toggle depends only on the last entry, so two calls restore the list. For example,
        // [r1, r2] becomes [r1, r2, null], then [r1, r2] again. An empty list gains a lone loading
        // row.
        if (rides.isNotEmpty() && rides.last() == null) {
            // Remove loading item
            rides.removeAt(rides.size - 1)
        } else {
            // Add loading item
            rides.add(null)
        }
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return rides.size
    }

    /**
     * A null at the position, meaning the loading marker, selects the loading type. Any ride
     * selects the ride type.
     */
    override fun getItemViewType(position: Int): Int {
        val data = rides[position]
        return if (data == null) VIEW_TYPE_LOADING else VIEW_TYPE_RIDE
    }

    companion object {
        /**
         * Only the fact that the two values differ matters. They are compared with
         * getItemViewType's result in onCreateViewHolder and onBindViewHolder.
         */
        private const val VIEW_TYPE_RIDE = 1
        private const val VIEW_TYPE_LOADING = 2
    }
}
