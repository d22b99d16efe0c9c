/*
 * Shows a list of saved addresses as adress_item rows, one per AddressResult, and reports taps to
 * the ItemClickListener. onBindViewHolder derives a ViewType from the row's position and passes it
 * with the address to FavoritesViewHolder.bind, which fills the title, shows or hides the subtitle
 * and picks the icon and title weight. Every row uses the same layout; the ViewType changes only
 * how bind styles it.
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

class FavoritesAdapter(private var favorites: ArrayList<AddressResult>, private val clickListener: ItemClickListener<AddressResult>) :
    RecyclerView.Adapter<FavoritesAdapter.FavoritesViewHolder>() {

    enum class ViewType {
        ItemLast,
        ItemPlace,
    }

    /**
     * Only the final row is ItemLast: with three favourites, positions 0 and 1 give ItemPlace and
     * position 2 gives ItemLast, and with one favourite its only row is ItemLast.
     */
    private fun getViewType(position: Int): ViewType {
        Log.d(TAG, "getItemViewType: ")
        return if (isPositionFooter(position)) ViewType.ItemLast else ViewType.ItemPlace
    }

    private fun isPositionFooter(position: Int): Boolean {
        Log.d(TAG, "isPositionFooter: ")
        return position == favorites.size - 1
    }

    override fun onBindViewHolder(holder: FavoritesViewHolder, position: Int) {
        val place = favorites[position]
        val viewType = getViewType(position)
        holder.bind(place, viewType)
        // The listener is set again on each bind, so a recycled row reports the address it shows
        // now rather than the one it held before.
        holder.itemView.setOnClickListener {
            clickListener.onItemClick(place)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoritesViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.adress_item, parent, false)
        return FavoritesViewHolder(view)
    }

    override fun getItemCount(): Int {
        return favorites.size
    }

    class FavoritesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(place: AddressResult, viewType: ViewType) {
            itemView.findViewById<TextView>(R.id.title)?.text = place.name
            val address = place.address
            // The subtitle appears only when the address has text and differs from the name, so a
            // row never shows the same string twice. Both branches set visibility because a
            // recycled row may carry the other state.
            if (address != null && address.isNotBlank() && place.address != place.name) {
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
            // A row is drawn as a plain place (normal title, active icon) unless it is the last
            // row or its name equals the select-on-map hint text. Both of those get a bold title
            // and the other icon.
            val drawableId = if (viewType == ViewType.ItemPlace && place.name !=
                itemView.resources.getString(R.string.hints_select_device_from_map)) {
                itemView.findViewById<TextView>(R.id.title)?.setTypeface(null, Typeface.NORMAL)
                R.drawable.ic_notification_active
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
        private const val TAG = "FavoritesAdapter"
    }
}
