/*
 * Lists drivers with photo, name and vehicle, plus a select button that reports that row's driver
 * through onClick. Photos load through Glide with a circle crop; bind first shows the placeholder
 * and then, if a photo URL exists, starts loading it. Null entries still count in getItemCount but
 * their rows are left unbound.
 */
package com.galnodor.ui.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galnodor.R
import com.galnodor.databinding.DriverItemBinding
import com.galnodor.models.Driver

class DriverListAdapter(
    private val drivers: MutableList<Driver?>,
    private val onClick: (Driver) -> Unit
) : RecyclerView.Adapter<DriverListAdapter.DriverViewHolder>() {

    inner class DriverViewHolder(
        private val binding: DriverItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Set by bind; the select button reads it, so a tap reports the driver last bound to this
         * holder.
         */
        private lateinit var driver: Driver
        init {
            binding.buttonSelect.setOnClickListener {
                onClick(driver)
            }
        }

        private fun loadPhoto(url: String, context: Context) {
            // A blank URL, such as "" or only spaces, loads the placeholder drawable directly;
            // otherwise the placeholder shows until the image arrives.
            if (url.isBlank()) {
                Glide.with(context)
                    .load(R.drawable.driver_placeholder)
                    .circleCrop()
                    .into(binding.imageDriver)
            } else {
                Glide.with(context)
                    .load(Uri.parse(url))
                    .circleCrop()
                    .placeholder(R.drawable.driver_placeholder)
                    .into(binding.imageDriver)
            }
        }

        fun bind(driver: Driver) {
            this.driver = driver
            val context = binding.root.context
            // Show the placeholder before the driver's photo is known
            loadPhoto("", context)
            binding.textName.text = driver.name
            // Vehicle line is built from the driver_info string with model and plate as its
            // arguments.
            binding.textVehicle.text = context.getString(R.string.driver_info, driver.model, driver.plate)
            // A null photoUrl keeps the placeholder; a non-null one starts a new Glide request
            // into the same view, which replaces the earlier placeholder request.
            driver.photoUrl?.let {
                loadPhoto(it, context)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriverViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = DriverItemBinding.inflate(inflater, parent, false)
        return DriverViewHolder(view)
    }

    override fun getItemCount(): Int {
        return drivers.size;
    }

    override fun onBindViewHolder(holder: DriverViewHolder, position: Int) {
        val driver = drivers[position]
        driver?.let {
            holder.bind(it)
        }
    }
}
