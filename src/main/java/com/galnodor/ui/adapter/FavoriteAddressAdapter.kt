/*
 * Shows one row per FavoriteAddress, displaying its destination address, and passes the tapped
 * item to onClick. Each holder registers its click listener once when it is created. bind then
 * swaps which item that listener reports, since RecyclerView reuses holders for other positions.
 * The list is kept as passed in, and the adapter offers no way to change it.
 */
package com.galnodor.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.data.db.models.FavoriteAddress
import com.galnodor.databinding.FavoriteAddressItemBinding

class FavoriteAddressAdapter(
    private val list: List<FavoriteAddress>,
    private val onClick: (FavoriteAddress) -> Unit
) : RecyclerView.Adapter<FavoriteAddressAdapter.FavoriteAddressViewHolder>() {


    inner class FavoriteAddressViewHolder(
        private val binding: FavoriteAddressItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Holds the item most recently bound to this holder and is reassigned on every bind.
         * handleItemClick reads it at the moment of the tap.
         */
        private lateinit var favoriteAddress: FavoriteAddress

        init {
            // The listener is attached here rather than in bind, so rebinding never stacks extra
            // listeners.
            itemView.setOnClickListener(this::handleItemClick)
        }

        private fun handleItemClick(view: View) {
            onClick.invoke(favoriteAddress)
        }

        fun bind(item: FavoriteAddress) {
            favoriteAddress = item
            binding.txtDestinationAddress.text = item.destinationAddress
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteAddressViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = FavoriteAddressItemBinding.inflate(inflater, parent, false)
        return FavoriteAddressViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FavoriteAddressViewHolder, position: Int) {
        // The position indexes straight into the list, so the item count and the list must stay in
        // step.
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size
}
