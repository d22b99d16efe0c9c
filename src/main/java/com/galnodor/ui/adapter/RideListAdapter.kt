/*
 * Binds rides into rows showing a formatted date, driver, origin and price, each with cancel and
 * start buttons. On a click the holder only reports its adapter position. The lambdas built in
 * onCreateViewHolder look up the ride at that position at click time. They pass it to onCancelRide
 * or onStartRide and skip null entries.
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
 * Adapter to bind a list of rides. Each element has a cancel and a start button.
 *
 * The template for these elements is
 * - item_ride
 *
 * The Adapter will inflate it as declared.
 *
 * @property rides List of rides to be shown
 * @property onCancelRide Listener thrown when the cancel button is pressed
 * @property onStartRide Listener thrown when the start button is pressed
 */
class RideListAdapter(private val rides: MutableList<Ride?>, private val onCancelRide:(Ride)->Unit,
                      private val onStartRide:(Ride)->Unit):
    RecyclerView.Adapter<RideListAdapter.RideViewHolder>(){
    /**
     * Knows nothing of the rides list; it forwards positions, so the adapter resolves the ride at
     * click time rather than at bind time.
     */
    class RideViewHolder(
        val view: View,
        private val onCancelClick:(Int)->Unit,
        private val onStartClick:(Int)->Unit
    ): RecyclerView.ViewHolder(view) {
        private fun handleCancelClick(view: View) {
            onCancelClick(adapterPosition)
        }
        private fun handleStartClick(view: View){
            onStartClick(adapterPosition)
        }
        fun bind(ride: Ride?) {
            // A null ride sets no text and no listeners on this row.
            ride?.let {
                val calendar = Calendar.getInstance().apply {
                    time = ride.date
                }

                // Full month name in the default locale with its first letter title-cased, so
                // marzo becomes Marzo. The result is nullable and is passed on as it is.
                val monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())?.let { month ->
                    month.replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase() else it.toString()
                    }
                }
                itemView.run {
                    // Day, hour and minute are padded to two digits, so 7 becomes 07; the year is
                    // passed unpadded into the ride_date_format string.
                    findViewById<TextView>(R.id.tv_date).text =
                        context.resources.getString(R.string.ride_date_format,
                        "${calendar.get(Calendar.DAY_OF_MONTH)}".padStart(2, '0'),
                        monthName,
                        "${calendar.get(Calendar.YEAR)}",
                        "${calendar.get(Calendar.HOUR_OF_DAY)}".padStart(2, '0'),
                        "${calendar.get(Calendar.MINUTE)}".padStart(2, '0'))
                    findViewById<TextView>(R.id.tv_driver).text = ride.driverName
                    findViewById<TextView>(R.id.tv_from).text = ride.origin
                    // The price is formatted with the default locale's currency format and placed
                    // into the value_no_tax string.
                    findViewById<TextView>(R.id.tv_benefit).text =
                        context.getString(R.string.value_no_tax,
                            NumberFormat.getCurrencyInstance().format(ride.price))
                    findViewById<ImageButton>(R.id.ib_cancel).setOnClickListener(this@RideViewHolder::handleCancelClick)
                    findViewById<ImageButton>(R.id.ib_start).setOnClickListener (this@RideViewHolder::handleStartClick)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RideViewHolder =
        RideViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_ride, parent, false),
            {position->
                rides[position]?.let { onCancelRide(it) }
            },{ position ->
                rides[position]?.let { onStartRide(it) }
            }
        )

    override fun onBindViewHolder(holder: RideViewHolder, position: Int) {
        holder.bind(rides[position])
    }

    override fun getItemCount(): Int = rides.size

}
