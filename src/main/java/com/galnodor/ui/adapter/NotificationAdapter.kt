/*
 * Shows notifications in a RecyclerView, one NotificationItemBinding row each, and passes a tapped
 * notification to onClick. The list may start as null and is then treated as empty.
 * appendNotifications grows it page by page and tells the RecyclerView only about the added range.
 * bind fills the title, body and time, and loads the optional image with Glide behind a spinning
 * placeholder.
 */
package com.galnodor.ui.adapter

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.galnodor.R
import com.galnodor.databinding.NotificationItemBinding
import com.galnodor.models.Notification2
import com.galnodor.ui.notification.NotificationsView
import com.galnodor.utils.ViewUtils

class NotificationAdapter(
    private var notifications: List<Notification2>?,
    private val onClick: (Notification2) -> Unit,
    private val view: NotificationsView
) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    fun appendNotifications(newNotifications: List<Notification2>) {
        // Calculate the position where the new items will start
        val startPosition = notifications?.size ?: 0

        // Append the new items to the existing list, or start one
        notifications = notifications.orEmpty().plus(newNotifications)

        // Notify the adapter for the range of newly added items
        notifyItemRangeInserted(startPosition, newNotifications.size)
    }

    inner class NotificationViewHolder(private val binding: NotificationItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(notification: Notification2) {
            binding.notificationTitle.text = notification.title
            binding.notificationBody.text = notification.body
            
            // Only load image if URL exists
            if (!notification.imageUrl.isNullOrEmpty()) {
                // A row with an image limits the body to two lines to leave room for the card; a
                // row without one hides the card and allows three lines. Both branches set these
                // values because a recycled row may carry either state.
                ViewUtils.show(binding.notificationCard)
                binding.notificationBody.maxLines = 2
                val imgBuilder = Glide.with(binding.notificationImage.context).load(notification.imageUrl)
                // A spinning circle in the violet progress colour shows until Glide finishes
                // loading the image.
                val progressDrawable = CircularProgressDrawable(binding.root.context).apply {
                    setColorSchemeColors(ContextCompat.getColor(binding.root.context, R.color.violet_box_progress))
                    strokeWidth = 2f
                    centerRadius = 60f
                    start()
                }
                imgBuilder.placeholder(progressDrawable).into(binding.notificationImage)
            } else {
                ViewUtils.hide(binding.notificationCard)
                binding.notificationBody.maxLines = 3
            }
            
            // The format resource comes from the notification itself, with timeAgo filled in as
            // its argument.
            binding.notificationTime.text = itemView.context.getString(
                notification.timeAgoFormatRes,
                notification.timeAgo
            )
            binding.root.setOnClickListener { onClick(notification) }
        }
    }

    override fun getItemCount(): Int = notifications?.size ?: 0

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): NotificationViewHolder {
        val binding = NotificationItemBinding.inflate(
            android.view.LayoutInflater.from(parent.context), parent, false
        )
        return NotificationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        if (notifications.isNullOrEmpty()){ view.showNotificationsEmpty()}
        else notifications?.get(position)?.let { holder.bind(it) }
    }
}
