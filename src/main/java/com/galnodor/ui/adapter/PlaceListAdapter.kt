/*
 * Shows places as adress_item rows and calls onPlaceClick with the tapped AddressResult.
 * onBindViewHolder derives a ViewType from the row's position, and PlaceViewHolder.bind uses it to
 * choose the title weight and the icon. The address alone decides whether a subtitle appears.
 * Every row is inflated from the same layout, whatever its type.
 */
package com.galnodor.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.R
import com.galnodor.models.AddressResult
import com.galnodor.utils.ViewUtils

class PlaceListAdapter(
    private val places: ArrayList<AddressResult>,
    private val onPlaceClick: (AddressResult) -> Unit
) : RecyclerView.Adapter<PlaceListAdapter.PlaceViewHolder>() {
    enum class ViewType {
        ItemLast,
        ItemPlace,
    }

    /**
     * The header check runs first, so position 0 is always ItemPlace. With three places, positions
     * 0 and 1 are ItemPlace and position 2 is ItemLast; a single place gives one ItemPlace row and
     * no ItemLast.
     */
    private fun getViewType(position: Int): ViewType {
        Log.d(TAG, "getItemViewType: ")
        return when {
            isPositionHeader(position) -> ViewType.ItemPlace
            isPositionFooter(position) -> ViewType.ItemLast
            else -> ViewType.ItemPlace
        }
    }

    private fun isPositionFooter(position: Int): Boolean {
        Log.d(TAG, "isPositionFooter: ")
        return position == places.size - 1
    }

    private fun isPositionHeader(position: Int): Boolean {
        Log.d(TAG, "isPositionHeader: ")
        return position == 0
    }

    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
        val place = places[position]
        val viewType = getViewType(position)
        holder.bind(place, viewType)
        // The listener is set on each bind so that a recycled row reports the place it shows now.
        holder.itemView.setOnClickListener {
            onPlaceClick(place)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        Log.d(TAG, "onCreateViewHolder: ")
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.adress_item, parent, false)
        return PlaceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return places.size
    }

    class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(place: AddressResult, viewType: ViewType) {
            itemView.findViewById<TextView>(R.id.title)?.text = place.name
            val address = place.address
            // Any non-blank address is shown, even one equal to the name. Both branches set
            // visibility because a recycled row may have the other state.
            if (address != null && address.isNotBlank()) {
                val subAdd = itemView.findViewById<TextView>(R.id.sub_title)
                subAdd?.text = place.address
                if (subAdd != null) {
                    ViewUtils.show(subAdd)
                }
            } else {
                val subAdd = itemView.findViewById<TextView>(R.id.sub_title)
                if (subAdd != null) {
                    ViewUtils.hide(subAdd)
                }
            }
            // Ordinary places get a normal title with the address icon; the last row gets a bold
            // title and the other icon. Both branches set the typeface so a recycled row does not
            // keep the old weight.
            val drawableId = if (viewType == ViewType.ItemPlace) {
                itemView.findViewById<TextView>(R.id.title)?.setTypeface(null, Typeface.NORMAL)
                R.drawable.ic_address
            } else {
                itemView.findViewById<TextView>(R.id.title)?.setTypeface(null, Typeface.BOLD)
                R.drawable.ic_notification
            }
            itemView.context?.let {
                itemView.findViewById<ImageView>(R.id.icon)
                    .setImageDrawable(ResourcesCompat.getDrawable(it.resources, drawableId, null))
            }
        }
    }

    companion object {
        private const val TAG = "PlaceListAdapter"
    }
}
