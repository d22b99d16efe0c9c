/*
 * Lists incoming drive proposals sorted by price, each row with driver details, accept and refuse
 * buttons and a progress bar that counts down the shared timeout. addProposal and removeProposal
 * change the list and notify the RecyclerView. bind then starts a ProposalCountDownTimer for the
 * row from the proposal's start time kept in startTimes. When a timer runs out, the accept button
 * is dimmed and onRefuse is called, the same callback the refuse button uses. Timers are cancelled
 * on rebind and on recycle so one holder never drives two bars.
 */
package com.galnodor.ui.adapter

import android.net.Uri
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galnodor.R
import com.galnodor.databinding.ProposalItemBinding
import com.galnodor.models.DriveProposal
import com.galnodor.utils.TripFormatter
import java.text.DecimalFormat

class InDriverAdapter(
    private var proposals: ArrayList<DriveProposal>,
    private val onAccept: (DriveProposal) -> Unit,
    private val onRefuse: (DriveProposal) -> Unit,
    private val timeout: Long
) : RecyclerView.Adapter<InDriverAdapter.ProposalViewHolder>() {

    /**
     * When each proposal's countdown began, so a row that is bound again goes on counting from
     * there instead of from the full timeout.
     */
    private val startTimes = HashMap<String, Long>()

    fun addProposal(driveProposal: DriveProposal) {
        Log.d(TAG, "addNewProposal:")
        proposals.add(driveProposal)
        // The list is rebuilt in ascending price order after each add; sortedWith is stable, so
        // proposals with equal prices keep their arrival order. The full refresh rebinds every row
        // and restarts its timer, but startTimes keeps each timer from going back to the full
        // timeout.
        this.proposals = ArrayList(proposals.sortedWith(ProposalComparator()))
        notifyDataSetChanged()
    }

    fun removeProposal(proposal: DriveProposal) {
        // The index is taken before removal so that the right row is animated out.
        val index = proposals.indexOf(proposal)
        if (index != -1) {
            proposals.remove(proposal)
            notifyItemRemoved(index)
            // The row moving up to the top now holds the lowest price and takes its colour.
            if (index == 0 && proposals.isNotEmpty()) notifyItemChanged(0)
        }
    }

    /**
     * Orders proposals by price alone, so the cheapest comes first and lands at position 0.
     */
    class ProposalComparator : Comparator<DriveProposal> {
        override fun compare(o1: DriveProposal, o2: DriveProposal): Int {
            return compareValues(o1.price, o2.price)
        }
    }

    inner class ProposalViewHolder(private val binding: ProposalItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The timer for the proposal this holder shows now; it is cancelled before a new one
         * starts and when the view is recycled.
         */
        var timer: CountDownTimer? = null

        fun bind(proposal: DriveProposal) {
            // A reused holder may still have a timer from its previous proposal, which would
            // otherwise keep writing to this progress bar.
            timer?.cancel()
            binding.progressBar.progress = 100
            // Start this proposal's CountDownTimer with the time it has left
            val startedAt = startTimes.getOrPut(proposal.proposalId) { SystemClock.elapsedRealtime() }
            // Example: with a 30000 ms timeout and a row first bound 10000 ms ago, the new timer
            // gets 20000 ms; a row bound for the first time gets the full 30000 ms.
            timer = ProposalCountDownTimer(proposal, timeout - (SystemClock.elapsedRealtime() - startedAt)).start()
            // Restores the enabled look in case onFinish dimmed this button for an earlier
            // proposal.
            binding.acceptButton.isClickable = true
            binding.acceptButton.alpha = 1f
            val context = binding.root.context

            val profileImageUrl = proposal.driver.profileImageUrl

            if (profileImageUrl.isNullOrEmpty()) {
                Glide.with(context)
                    .load(R.drawable.kimmek)
                    .circleCrop()
                    .into(binding.driverImage)
            } else {
                Glide.with(context)
                    .load(Uri.parse(proposal.driver.profileImageUrl))
                    .circleCrop()
                    .placeholder(R.drawable.kimmek)
                    .into(binding.driverImage)
            }
            // After sorting, position 0 holds the lowest price, so only that row is coloured
            // green.
            if (bindingAdapterPosition == 0) {
                binding.price.setTextColor(ContextCompat.getColor(context, R.color.green))
            } else {
                binding.price.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            }
            binding.driverName.text = proposal.driver.name
            binding.carModel.text = proposal.driver.carModel
            binding.carPlate.text = proposal.driver.carPlate
            // A missing rating shows as 0. The pattern keeps at most one decimal, so 4.0 shows as
            // 4 and 4.25 shows as 4.2.
            binding.rating.text = DecimalFormat("#.#").format(proposal.driver.rating?.toDouble() ?: 0.0)
            binding.rounds.text = context.getString(com.galnodor.R.string.n_rounds, "${proposal.driver.roundsCount}")
            binding.price.text = TripFormatter.formatPriceWithCurrency(proposal.price,context)
            binding.tripInfo.text = context.getString(
                com.galnodor.R.string.min_m_trip_info,
                TripFormatter.formatDuration(proposal.duration),
                TripFormatter.formatDistance(proposal.distance)
            )
            binding.refuseButton.setOnClickListener {
                onRefuse(proposal)
            }
            binding.acceptButton.setOnClickListener {
                onAccept(proposal)
            }
        }

        /**
         * Ticks once per second for the time the proposal has left.
         */
        inner class ProposalCountDownTimer(private val proposal: DriveProposal, millisLeft: Long) :
            CountDownTimer(millisLeft, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Calculate the progress as a percentage of the total time
                val progress = (millisUntilFinished.toFloat() / timeout * 100).toInt()
                binding.progressBar.setProgress(progress)
            }

            override fun onFinish() {
                Log.d(TAG, "onFinish: ${proposal.proposalId}")
                binding.acceptButton.isClickable = false
                binding.acceptButton.alpha = 0.4f
                // An expired proposal is handled exactly like one the user refused.
                onRefuse(proposal)

            }
        }
    }

    override fun onBindViewHolder(holder: ProposalViewHolder, position: Int) {
        val proposal = proposals[position]
        holder.bind(proposal)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProposalViewHolder {
        val binding = ProposalItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ProposalViewHolder(binding)
    }

    override fun onViewRecycled(holder: ProposalViewHolder) {
        // Cancel the timer in case the view is recycled while a timer is running
        holder.timer?.cancel()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return proposals.size
    }

    companion object {
        private const val TAG = "InDriverAdapter"
    }
}
