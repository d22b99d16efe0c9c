/*
 * Shows an array of strings as tappable rows and passes the tapped row's string to onClick.
 */
package com.galnodor.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.databinding.ItemMessageBinding

class MessageAdapter(
    private val messages: Array<String>,
    private val onClick: (String) -> Unit,
) : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    /**
     * Inner, so the click listener can reach the adapter's onClick.
     */
    inner class MessageViewHolder(private val binding: ItemMessageBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private var message: String? = null

        /**
         * Set once per holder; it reads message, which bindMessage updates on each rebind, so a
         * recycled row reports its current text. Before the first bind message is null and a tap
         * does nothing.
         */
        init {
            binding.root.setOnClickListener {
                message?.let { onClick(it) }
            }
        }

        fun bindMessage(message: String) {
            this.message = message
            binding.textViewMessage.text = message
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val binding = ItemMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MessageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.bindMessage(messages[position])
    }

    override fun getItemCount(): Int {
        return messages.size
    }
}
