/*
 * Shows a fixed list of rides as rows with date, route and price, and reports accept or cancel
 * taps as the tapped Ride. Holders hand back only an adapter position. The lambdas built in
 * onCreateViewHolder look that position up in rides and drop null entries, so a row never acts on
 * a stale ride object.
 */
package com.galnodor.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.R
import com.galnodor.models.Ride
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale

/**
 * Null entries keep their position in the list, but bind and both buttons ignore them.
 */
class AvailableRidesAdapter(
    private val rides: List<Ride?>,
    private val onCancelRide: (Ride) -> Unit,
    private val onAcceptRide: (Ride) -> Unit
) : RecyclerView.Adapter<AvailableRidesAdapter.RideViewHolder>() {

    /**
     * Callbacks receive a position, and the adapter resolves it against rides, so the holder never
     * keeps a Ride.
     */
    class RideViewHolder(
        val view: View,
        private val onAcceptRide: (position: Int) -> Unit,
        private val onCancelRide: (position: Int) -> Unit
    ) :
        RecyclerView.ViewHolder(view) {
        fun bind(ride: Ride?) {
            ride?.let {
                // Calendar uses the device's default time zone and locale, so the day and hour
                // shown are local.
                val calendar = Calendar.getInstance()
                calendar.time = ride.date
                var monthName =
                    calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
                // Capitalises the first letter, since some locales return lowercase month names,
                // e.g. "março" becomes "Março".
                monthName =
                    monthName?.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
                // Day, hour and minute are zero-padded to two digits, e.g. day 5 at 9:07 gives
                // "05", "09" and "07"; the month is the full localised name.
                view.findViewById<TextView>(R.id.dateTextView).text =
                    view.context.resources.getString(
                        R.string.date_ride,
                        calendar.get(Calendar.DAY_OF_MONTH).toString().padStart(2, '0'),
                        monthName,
                        calendar.get(Calendar.YEAR).toString(),
                        calendar.get(Calendar.HOUR_OF_DAY).toString().padStart(2, '0'),
                        calendar.get(Calendar.MINUTE).toString().padStart(2, '0')
                    )
                view.findViewById<TextView>(R.id.startingPointTextView).text = ride.origin
                view.findViewById<TextView>(R.id.destinationTextView).text = ride.destination
                // Formats with the currency of the device's default locale.
                val price = NumberFormat.getCurrencyInstance().format(ride.price)
                view.findViewById<TextView>(R.id.priceTextView).text =
                    view.context.getString(R.string.ride_price_format, price)

                // Listeners are set again on every bind, replacing those left from the row's
                // previous ride.
                view.findViewById<ImageButton>(R.id.imageButtonAcceptRide)
                    .setOnClickListener { onAcceptClick(it) }
                view.findViewById<ImageButton>(R.id.imageButtonCancelRide)
                    .setOnClickListener { onCancelClick(it) }
            }
        }

        private fun onAcceptClick(view: View) {
            // The position is read at click time, so it follows the row after inserts or moves.
            onAcceptRide(adapterPosition)
        }

        private fun onCancelClick(view: View) {
            onCancelRide(adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RideViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_ride_item, parent, false)
        // Both lambdas resolve the position against rides at tap time; the holder never sees the
        // list itself.
        return RideViewHolder(
            view,
            { rides[it]?.let { ride -> onAcceptRide(ride) } },
            { rides[it]?.let { ride -> onCancelRide(ride) } }
        )
    }

    override fun onBindViewHolder(holder: RideViewHolder, position: Int) {
        // For a null ride, bind changes nothing, so the recycled row keeps whatever it showed
        // before.
        holder.bind(rides[position])
    }

    override fun getItemCount(): Int {
        // Counts null entries too, since they keep their positions.
        return rides.size
    }
}
