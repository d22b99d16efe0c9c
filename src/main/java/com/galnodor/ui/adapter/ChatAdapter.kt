/*
 * Shows chat messages as left or right balloons. Audio attachments get an audio player, and a
 * row's time label is hidden when the next message falls in the same minute. Each holder is also
 * the ChatView that the presenter drives while loading and playing audio. The adapter remembers
 * the holder last used for playback, so starting audio in another holder stops that one first.
 */
package com.galnodor.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.R
import com.galnodor.core.ChatManager
import com.galnodor.databinding.ItemChatBinding
import com.galnodor.ui.chat.ChatPresenter
import com.galnodor.ui.chat.ChatView
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Locale

class ChatAdapter(
    private val messages: ArrayList<ChatManager.ChatMessage>,
    private val presenter: ChatPresenter
) : RecyclerView.Adapter<ChatAdapter.ChatViewHolder>() {

    /**
     * Highest position that has faded in so far. It starts at 0, so the row at position 0 never
     * animates.
     */
    private var lastAnimatedPosition = 0
    /**
     * Holder whose audio was last started; it is only replaced on the next play and never cleared
     * here.
     */
    private var activeAudioHolder: ChatView? = null

    /**
     * A row fades in only when its position is beyond every earlier one. With positions 1, 2 and 3
     * bound in order, each animates; scrolling back to 2 does not.
     */
    private fun animateEntry(view: View, position: Int, context: Context) {
        if (position > lastAnimatedPosition) {
            val entryAnimation =
                AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
            view.startAnimation(entryAnimation)
            lastAnimatedPosition = position
        }
    }

    fun addMessage(message: ChatManager.ChatMessage) {
        messages.add(message)
        // The message is appended, so the new last index is notified, and the row before it is
        // rebound because its time label depends on the next message.
        notifyItemInserted(messages.size - 1)
        if (messages.size > 1) notifyItemChanged(messages.size - 2)
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        holder.bind(messages[position])
    }

    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val binding = ItemChatBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ChatViewHolder(binding)
    }

    inner class ChatViewHolder(val binding: ItemChatBinding) :
        RecyclerView.ViewHolder(binding.root), ChatView {

        override fun showAudioStopped() {
            binding.run {
                audioPlayer.btnPlayAudio.setImageDrawable(ContextCompat.getDrawable(root.context, R.drawable.ic_mic))
            }
        }

        override fun setProgress(progress: Float) {
            // Values outside 0 to 100 are ignored, so the waveform keeps its last progress.
            if (progress in 0.0..100.0) {
                binding.audioPlayer.waveformProgress.setProgress(progress)
            }
        }

        override fun showAudioTime(time: String) {
            binding.audioPlayer.tvAudioTime.text = time
        }

        override fun showAudioPlaying() {
            binding.audioPlayer.btnPlayAudio.setImageDrawable(ContextCompat.getDrawable(
                binding.root.context,
                R.drawable.ic_mic_off
            ))
        }

        /**
         * Stops the earlier holder's audio only when it is a different holder, then plays this
         * message and records this holder as the active one.
         */
        private fun handleAudioClick(message: ChatManager.ChatMessage, view: View) {
            activeAudioHolder?.let { if (it != this) presenter.stopAudio(it) }
            presenter.playAudio(message, this)
            activeAudioHolder = this
        }

        /**
         * Asigna a la vista los parametros del mensaje a mostrar
         */
        fun bind(message: ChatManager.ChatMessage) {
            binding.run {
                val context = root.context
                // Holders are recycled between sent and received messages, so each branch first
                // clears the opposite alignment rule on these params before adding its own.
                val params = layoutMessage.layoutParams as RelativeLayout.LayoutParams
                val timeParams = tvTime.layoutParams as RelativeLayout.LayoutParams
                var color =
                    ContextCompat.getColor(context, R.color.on_chat_link_text_color_incoming)
                if (message.direction == ChatManager.MessageDirection.SEND) {
                    layoutMessage.setBackgroundResource(R.drawable.balloon_outgoing_normal)
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    params.setMargins(300, 8, 16, 8)
                    timeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
                    timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    color =
                        ContextCompat.getColor(context, R.color.on_chat_link_text_color_outgoing)
                } else {
                    layoutMessage.setBackgroundResource(R.drawable.balloon_incoming_normal)
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    params.setMargins(16, 8, 300, 8)
                    timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                }
                if (message.hasFile && message.fileData?.isAudio() == true) {  // Si es un audio se muestra el componente para audios
                    audioPlayer.root.visibility = View.VISIBLE
                    tvMessage.visibility = View.GONE
                    audioPlayer.waveformProgress.setWaveColor(color)
                    audioPlayer.tvAudioTime.setTextColor(color)
                    // loadAudio gets this holder as its ChatView so it can push time and progress
                    // back; any exception is logged and the row still finishes binding.
                    try {
                        // Preparar el audio para ser cargado
                        presenter.loadAudio(message, this@ChatViewHolder)
                    } catch (e: Exception) {
                        Log.e("ChatPresenter", "Load Audio Error: ", e)
                    }
                    // The listener is set again on every audio bind so it refers to the message
                    // this row currently shows.
                    audioPlayer.btnPlayAudio.setOnClickListener { view ->
                        handleAudioClick(message, view)
                    }
                } else {   // si es un texto se muestra el text view del mensaje
                    audioPlayer.root.visibility = View.GONE
                    tvMessage.visibility = View.VISIBLE
                    tvMessage.text = message.text
                    tvMessage.setTextColor(color)
                }
                val timeParse: Format = SimpleDateFormat(context.getString(R.string.chat_date_format), Locale.getDefault())
                val receivedTime = timeParse.format(message.timestamp)
                // The time is compared with the next message only when one exists; the last row
                // always shows its time.
                if (messages.size > position + 1) {
                    // Expects the formatted text to start with hour:minute before its first space.
                    // Text starting 14:05 gives hour 14 and minute 5; any other shape throws on
                    // toInt or on indexing.
                    val timeParts =
                        receivedTime.split(" ")[0].split(":").map(String::toInt)
                    val hour = timeParts[0]
                    val minute = timeParts[1]
                    val nextReceivedTime = timeParse.format(messages[position + 1].timestamp)
                    val nextTimeParts =
                        nextReceivedTime.split(" ")[0].split(":").map(String::toInt)
                    if (nextTimeParts[0] == hour && nextTimeParts[1] == minute) {
                        tvTime.visibility = View.GONE
                        // Returning here also skips animateEntry, so a row whose time is hidden
                        // does not fade in.
                        return
                    }
                }
                tvTime.visibility = View.VISIBLE
                tvTime.text = receivedTime
                animateEntry(root, position, context)
            }
        }

    }

}
