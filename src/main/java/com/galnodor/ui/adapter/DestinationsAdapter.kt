/*
 * Shows a read-only list of destination addresses, each read from its map under the key "address",
 * with the row's action view hidden. A null list is shown as empty.
 */
package com.galnodor.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.databinding.AddressItemBinding

class DestinationsAdapter(
    private val addresses: ArrayList<HashMap<String, String>>?
) : RecyclerView.Adapter<DestinationsAdapter.AddressViewHolder>() {

    /**
     * Taken from the parent in onCreateViewHolder, so it is set only once a holder has been
     * created.
     */
    private lateinit var context: Context;

    class AddressViewHolder(
        private val binding: AddressItemBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(address: String) {
            binding.textAddress.text = address
            binding.actionView.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DestinationsAdapter.AddressViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = AddressItemBinding.inflate(inflater, parent, false)
        context = parent.context;
        return AddressViewHolder(view)
    }

    override fun getItemCount(): Int {
        return addresses?.size ?: 0;
    }

    override fun onBindViewHolder(holder: DestinationsAdapter.AddressViewHolder, position: Int) {
        if (addresses != null && addresses.isNotEmpty()) {
            val destination = addresses[position]
            // A map without "address" gives null, which toString turns into the text "null".
            holder.bind(destination["address"].toString())
        }
    }
}
