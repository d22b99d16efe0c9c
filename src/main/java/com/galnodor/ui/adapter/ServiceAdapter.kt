/*
 * Lists driver services as selectable cards with one card highlighted. The selection state is a
 * service id and a row position. It starts at the first default service, or at row 0, and changes
 * when a card or its proposal controls are tapped. The old and new rows are then redrawn, and the
 * card colors compare each service id with the stored id. Each row shows its price in one of three
 * modes: manual, proposal, or normal with a struck-out base price. Each row also gets an icon and
 * an optional discount badge.
 */
package com.galnodor.ui.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galnodor.R
import com.galnodor.databinding.ItemServiceBinding
import com.galnodor.models.DriverModel
import com.galnodor.utils.TripFormatter
import com.galnodor.utils.ViewUtils

class ServiceAdapter(
    private val services: ArrayList<DriverModel>,
    private val itemClickListener: ItemClickListener<DriverModel>,
    private val openChangeValueDialog: ItemClickListener<DriverModel>
) :
    RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder>() {

    /**
     * Holds the selected service's id as a string. If the list is empty at construction, it stays
     * "-1" until a tap.
     */
    private var selectedServiceId = "-1"
    /**
     * -1 means no row is selected yet. In that case the click handlers skip redrawing a previous
     * row.
     */
    private var selectedPosition = -1

    init {
        if (services.isNotEmpty()) {

            var position = 0
            try {
                // indexOfFirst gives -1 when no service is default, so selection falls back to row
                // 0. With defaults at rows 2 and 4, row 2 is selected.
                val defaultIndex = services.indexOfFirst { it.isDefault }
                position = if (defaultIndex != -1) defaultIndex else 0
            } catch (e: NoSuchElementException) {
                e.printStackTrace()
            }
            val currentService = services[position]
            selectedPosition = position
            selectedServiceId = currentService.id.toString()
        }
    }

    class ServiceViewHolder(val binding: ItemServiceBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * onChangeValue is wired only in proposal mode, where it runs when any of the three
         * proposal controls is tapped.
         */
        fun bind(service: DriverModel, onChangeValue: () -> Unit) {
            val context = binding.root.context

            binding.serviceName.text = service.name

            // The proposal container is hidden and its listeners cleared first. This way a
            // recycled holder never keeps the previous service's proposal controls, and each
            // branch below shows only what it needs.
            ViewUtils.hide(binding.inDrivePriceContainer)
            binding.inDrivePriceContainer.setOnClickListener { }
            binding.infoButton.setOnClickListener { }
            binding.removeButton.setOnClickListener { }

            when {

                // The branch order sets priority: manual pricing wins over proposal mode. Proposal
                // mode needs both the active flag and an enabled inDriveConfig. Everything else
                // uses normal pricing.
                service.isManual -> {
                    binding.priceText.text = context.getString(R.string.custom_price)
                    ViewUtils.hide(binding.inDrivePriceContainer)
                    ViewUtils.show(binding.normalPriceContainer)
                    ViewUtils.hide(binding.otherValue)
                }

                service.isProposalActive && service.inDriveConfig?.isEnabled == true -> {


                    ViewUtils.hide(binding.normalPriceContainer)
                    ViewUtils.show(binding.inDrivePriceContainer)

                    val inDriveValue =
                        if (service.proposalPrice > 0.0) {
                            TripFormatter.formatPriceWithCurrency(service.proposalPrice, context)
                        } else {
                            // Fallback al valor normal si inDriveValue es 0 o negativo
                            TripFormatter.formatPriceWithCurrency(service.finalPrice, context)
                        }

                    binding.inDrivePriceText.text = inDriveValue

                    // The container, info and remove controls all trigger the same callback, so
                    // any of them selects the card and opens the change-value dialog.
                    binding.inDrivePriceContainer.setOnClickListener { onChangeValue.invoke() }
                    binding.infoButton.setOnClickListener { onChangeValue.invoke() }
                    binding.removeButton.setOnClickListener { onChangeValue.invoke() }
                }

                else -> {
                    ViewUtils.hide(binding.inDrivePriceContainer)
                    ViewUtils.show(binding.normalPriceContainer)


                    // A negative final price is shown as zero. For example, -5.0 displays as 0.
                    val price = if (service.finalPrice < 0.0) 0.0 else service.finalPrice

                    binding.priceText.text = TripFormatter.formatPriceWithCurrency(price, context)


                    // The base price is the price plus the magnitude of any negative tax. For
                    // example, price 10 with tax -2 gives 12, and with a final price of 9 the text
                    // shows 12 struck through. A tax of zero or more leaves the base price equal
                    // to the price.
                    var basePrice = service.price

                    if (service.tax < 0.0) {
                        basePrice += (service.tax * -1)
                    }

                    Log.d("ServiceAdapter", "price:${basePrice} final:${service.finalPrice}")

                    // Mostrar el basePrice solo si es mayor al precio final
                    if (basePrice == service.finalPrice || basePrice < service.finalPrice){
                        ViewUtils.hide(binding.otherValue)
                    } else {
                        binding.otherValue.text = TripFormatter.formatPriceWithCurrency(basePrice, context)
                        // The strike-through flag is added with OR, so the view's other paint
                        // flags are kept.
                        binding.otherValue.paintFlags = binding.otherValue.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        ViewUtils.show(binding.otherValue)
                    }
                }
            }

            // The icon comes from base64 first, then iconUrl, then the default drawable unless
            // the service has an image of its own.
            val iconLoaded = loadIcon(context, service.iconBase64)
            val iconUrl = service.iconUrl

            if (!iconLoaded && iconUrl != null) {
                loadImageUrl(iconUrl, context)
            } else if (!iconLoaded && !service.hasImage) {
                val icon = ContextCompat.getDrawable(context, R.drawable.default_service_icon)
                // The default drawable goes through Glide so it gets the same circle crop as the
                // loaded icons.
                Glide.with(context).load(icon).circleCrop().into(binding.icon)
            }

            if (service.discount > 0.0) {
                // The percentage is measured against price, not finalPrice, and rounded by rint,
                // which rounds exact halves to even. For example, discount 1.25 on price 10 gives
                // 12.5, shown as 12.
                val discountPercentage = Math.rint(service.discount / service.price * 100).toInt()
                binding.discountText.text = context.getString(R.string.off, discountPercentage)
                ViewUtils.show(binding.discountText)
            } else {
                ViewUtils.hide(binding.discountText)
            }
        }



        /**
         * Returns true only when the base64 decodes to a bitmap. False lets bind fall back to the
         * URL or the default icon.
         */
        private fun loadIcon(context: Context, iconBase64: String?): Boolean {
            if (iconBase64 != null) {
                val imageBytes = Base64.decode(iconBase64, Base64.DEFAULT)
                val decodedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

                if (decodedBitmap != null) {
                    Glide.with(context).load(decodedBitmap).circleCrop().into(binding.icon)
                    return true
                }
            }
            return false
        }

        private fun loadImageUrl(iconUrl: String, context: Context) {
            Glide.with(context).load(Uri.parse(iconUrl)).circleCrop().into(binding.icon)
        }
    }

    override fun getItemCount(): Int = services.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        val binding = ItemServiceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ServiceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        // When the list is empty nothing is bound and the holder keeps its old content.
        if (services.isNotEmpty()) {
            val service = services[position]

            // Tapping a proposal control makes the same selection change as tapping the card, but
            // calls openChangeValueDialog instead of itemClickListener.
            holder.bind(service) {
                selectedServiceId = service.id.toString()
                // The previously selected row is redrawn so its highlight clears, then the new row
                // is redrawn so it gains the highlight.
                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition)
                }
                // The position is read at tap time rather than captured at bind, so it reflects
                // any moves made since the row was bound.
                selectedPosition = holder.bindingAdapterPosition
                notifyItemChanged(selectedPosition)
                openChangeValueDialog.onItemClick(service)
            }


            holder.itemView.setOnClickListener {
                selectedServiceId = service.id.toString()
                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition)
                }
                selectedPosition = holder.bindingAdapterPosition
                notifyItemChanged(selectedPosition)
                itemClickListener.onItemClick(service)
            }

            val context = holder.binding.root.context

            // A selected card gets a custom_blue stroke and the calendar_day_selected_bg
            // background. Any other card gets a transparent stroke and a white background. Both
            // are set on every bind, so recycled cards never keep a stale highlight.
            holder.binding.cardView.apply {
                strokeColor = ContextCompat.getColor(
                    context,
                    if (service.id == selectedServiceId) R.color.custom_blue
                    else R.color.transparent
                )
                setCardBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        if (service.id == selectedServiceId) R.color.calendar_day_selected_bg
                        else R.color.white
                    )
                )
            }
        }
    }

}
