/*
 * Keeps one chat at a time, keyed by the session's current ride id. start launches a loop on the
 * IO dispatcher that calls getChatMessages every three seconds, drops ids already in seen and
 * hands only driver messages to the listeners. It skips the first round so existing history is not
 * announced. send and loadMessages use the same rideId, so a chat has to be started before
 * sending. stop cancels the loop but keeps the ride, while stopChat also forgets it.
 */
package com.galnodor.core

import android.content.Context
import android.util.Base64
import android.util.Log
import com.galnodor.data.SessionManager
import com.galnodor.models.ChatSession
import com.galnodor.models.Driver
import com.parse.ParseCloud
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Chat between the passenger and the driver of the current ride. Messages are stored on the
 * server (cloud functions getChatMessages / sendChatMessage); while a chat is started the server is
 * polled and new messages from the driver are handed to the listeners.
 */
object ChatManager {
    private const val TAG = "ChatManager"
    private const val POLL_INTERVAL_MS = 3000L

    enum class MessageDirection { SEND, RECEIVED }

    class FileData(val url: String, val mimeType: String, val duration: Long) {
        fun isAudio() = mimeType.startsWith("audio")
    }

    class ChatMessage(
        val id: String,
        val direction: MessageDirection,
        val text: String,
        val fileData: FileData?,
        val timestamp: Date
    ) {
        val hasFile: Boolean get() = fileData != null
    }

    interface ChatListener {
        fun onNewMessage(message: ChatMessage)
    }

    /**
     * Dispatch happens on the polling IO thread. The copy-on-write list lets a listener remove
     * itself during dispatch, and listeners that touch views must move to the main thread.
     */
    private val listeners = CopyOnWriteArrayList<ChatListener>()
    /**
     * Message ids already handled for the current ride. add returns false for a repeat, which is
     * how the poll filters duplicates.
     */
    private val seen = HashSet<String>()
    private var driver: Driver? = null
    private var rideId: String? = null
    private var poller: Job? = null

    fun setDriver(driver: Driver) {
        this.driver = driver
    }

    fun currentChat(): ChatSession? {
        val id = rideId ?: return null
        return driver?.let { ChatSession(id, it) }
    }

    fun addListener(listener: ChatListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: ChatListener) {
        listeners.remove(listener)
    }

    fun updateChatState(session: SessionManager, chatEnabled: Boolean) {
        // Disabling keeps rideId and seen. On re-enabling, messages that arrived in the meantime
        // are marked seen in the first round and are not delivered.
        if (chatEnabled) start(session) else stop()
    }

    fun startChat(context: Context, session: SessionManager) = start(session)

    fun stopChat(context: Context) {
        stop()
        rideId = null
    }

    fun stop() {
        poller?.cancel()
        poller = null
    }

    private fun start(session: SessionManager) {
        // Without a current ride nothing changes, including a poll already running for an earlier
        // ride.
        val id = session.getCurrentRideId() ?: return
        if (id != rideId) {
            stop()
            synchronized(seen) { seen.clear() }
            rideId = id
        }
        if (poller?.isActive == true) return
        // The scope belongs to no lifecycle; only stop cancels the loop.
        poller = CoroutineScope(Dispatchers.IO).launch {
            var primed = false
            while (isActive) {
                try {
                    // Every id, the passenger's own included, is marked seen before the direction
                    // filter, so the passenger's own messages are never delivered later either.
                    val fresh = loadMessages().filter { synchronized(seen) { seen.add(it.id) } }
                        .filter { it.direction == MessageDirection.RECEIVED }
                    // Messages already there when the chat starts are history, not news.
                    if (primed) fresh.forEach { message -> listeners.forEach { it.onNewMessage(message) } }
                    // If the first load throws, primed stays false and the next successful round
                    // is again treated as history.
                    primed = true
                } catch (e: Exception) {
                    Log.e(TAG, "poll: ", e)
                }
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    /** All messages of the current ride, oldest first. Blocking: call off the main thread. */
    fun loadMessages(): List<ChatMessage> {
        val id = rideId ?: return emptyList()
        return ParseCloud.callFunction<List<Map<String, Any?>>>("getChatMessages", hashMapOf("rideId" to id))
            .map { fromServer(it) }
    }

    /** Sends a text message. Blocking: call off the main thread. */
    fun send(text: String): ChatMessage = send(hashMapOf("text" to text))

    /** Sends a recorded voice message. Blocking: call off the main thread. */
    fun sendAudio(audio: ByteArray, duration: Long): ChatMessage =
        send(hashMapOf("audio" to Base64.encodeToString(audio, Base64.NO_WRAP), "duration" to duration))

    private fun send(params: HashMap<String, Any>): ChatMessage {
        params["rideId"] = rideId ?: throw IllegalStateException("no chat started")
        return fromServer(ParseCloud.callFunction("sendChatMessage", params))
    }

    /**
     * fromDriver must be the Boolean true; a missing value or the text "true" makes a SEND
     * message. A missing id becomes the text "null", and a missing createdAt becomes the current
     * time.
     */
    private fun fromServer(row: Map<String, Any?>) = ChatMessage(
        id = row["id"].toString(),
        direction = if (row["fromDriver"] == true) MessageDirection.RECEIVED else MessageDirection.SEND,
        text = row["text"]?.toString().orEmpty(),
        fileData = (row["audio"] as? String)?.let {
            // Every server file is treated as audio/mp4, so isAudio is true; a missing or
            // non-number duration gives 0.
            FileData(it, "audio/mp4", (row["duration"] as? Number)?.toLong() ?: 0L)
        },
        timestamp = (row["createdAt"] as? Date) ?: Date()
    )
}
