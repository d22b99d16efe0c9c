/*
 * Runs the driver chat screen between resume and pause. It holds the listener registration, the
 * time of the last pause, and at most one recording and one playback. Recording goes
 * prepareRecording, startRecording, then finishRecording or cancelRecording, all sharing
 * recordFile. Audio messages live in the cache directory as chat_<id>.m4a, filled either by
 * loadAudio's download or by renaming the user's own recording, and playAudio plays only files
 * that are already there. Background work runs in coroutines and returns to the main thread for
 * view updates.
 */
package com.galnodor.ui.chat

import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.galnodor.R
import com.galnodor.core.ChatManager
import com.galnodor.data.SessionManager
import com.galnodor.models.Driver
import com.galnodor.services.connect.RetrofitClient
import com.galnodor.ui.adapter.ChatAdapter
import com.galnodor.ui.base.BasePresenter
import com.galnodor.utils.AudioFileUtils
import com.galnodor.utils.Chronometer
import com.galnodor.utils.ChronometerListener
import com.galnodor.utils.DateFormatUtil
import com.galnodor.utils.ViewUtils
import kotlinx.coroutines.launch
import java.io.File
import java.util.Date

/**
 * Chat with the driver: loads and sends messages through ChatManager, records voice messages
 * (MediaRecorder) and plays received ones (downloaded once into the cache directory).
 */
class ChatPresenter(
    private val view: ChatScreenView,
    private val sessionManager: SessionManager
) : BasePresenter(), ChatManager.ChatListener {

    private var phone: String? = null
    private var cacheDir: String? = null
    /**
     * Set by pause and consumed by the next resume to spot messages received while the screen was
     * away.
     */
    private var pausedAt: Date? = null
    /**
     * Set by onMicrophoneAlertConfirmed; once it is true, an empty chat no longer shows its alert.
     */
    private var emptyChatAlertSeen = false
    private var recorder: MediaRecorder? = null
    private var recordFile: File? = null
    private var recordStart = 0L
    private var audioManager: AudioManager? = null
    private val chronometer = Chronometer()
    private var player: MediaPlayer? = null
    /**
     * The message view whose audio is playing. Comparing identity with it decides whether a tap
     * stops playback or switches to another message.
     */
    private var playing: ChatView? = null
    private val progressHandler = Handler(Looper.getMainLooper())

    fun initialize(phone: String?, name: String?, photoUrl: String?) {
        this.phone = phone
        view.showDriverDetails(Driver().apply {
            this.phone = phone
            this.name = name
            this.photoUrl = photoUrl
        })
        ChatManager.updateChatState(sessionManager, true)
    }

    fun resume(cacheDirPath: String) {
        cacheDir = cacheDirPath
        // Live messages arrive through onNewMessage only while registered, that is, between resume
        // and pause.
        ChatManager.addListener(this)
        launch {
            val messages = try {
                ChatManager.loadMessages()
            } catch (e: Exception) {
                Log.e(TAG, "resume: ", e)
                ViewUtils.runOnMain { view.showMessage(R.string.chat_load_error) }
                // A failed load leaves pausedAt set, so the next resume still compares against it.
                return@launch
            }
            // Messages that came while the screen was away are offered before the list reloads.
            val since = pausedAt
            pausedAt = null
            ViewUtils.runOnMain {
                // When something was received after the pause, only the dialog is shown and the
                // list is not refreshed here.
                if (since != null && messages.any { it.direction == ChatManager.MessageDirection.RECEIVED && it.timestamp.after(since) }) {
                    view.showNewMessagesDialog()
                } else {
                    if (messages.isEmpty() && !emptyChatAlertSeen) view.showEmptyChat()
                    view.showMessages(ArrayList(messages))
                }
            }
        }
    }

    fun pause() {
        ChatManager.removeListener(this)
        pausedAt = Date()
        // Playback is stopped so that no audio continues after the screen leaves.
        playing?.let { stopAudio(it) }
    }

    override fun onNewMessage(message: ChatManager.ChatMessage) = view.showNewMessage(message)

    fun onMicrophoneAlertConfirmed() {
        emptyChatAlertSeen = true
    }

    fun sendMessage(text: String) {
        launch {
            try {
                val message = ChatManager.send(text)
                ViewUtils.runOnMain { view.showNewMessage(message) }
            } catch (e: Exception) {
                Log.e(TAG, "sendMessage: ", e)
                ViewUtils.runOnMain { view.showMessage(R.string.chat_send_error) }
            }
        }
    }

    fun callDriver() {
        phone?.takeIf { it.isNotBlank() }?.let { view.openDialer(it) }
    }

    fun prepareRecording() {
        playing?.let { stopAudio(it) }
        // Without a cache directory, which resume sets, nothing is prepared and recordFile stays
        // as it was.
        recordFile = File(cacheDir ?: return, RECORD_FILE)
        // Any earlier recording is removed so MediaRecorder starts from an empty file.
        recordFile?.delete()
    }

    fun startRecording(audioManager: AudioManager) {
        val file = recordFile ?: return
        this.audioManager = audioManager
        // Takes transient focus for the duration of the recording; stopRecorder gives it back.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        try {
            recorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
        } catch (e: Exception) {
            Log.e(TAG, "startRecording: ", e)
            // On failure the chronometer is not started and recordStart is not updated, so nothing
            // marks a recording as in progress.
            recorder = null
            return
        }
        recordStart = SystemClock.elapsedRealtime()
        chronometer.setListener(object : ChronometerListener {
            override fun onTick(elapsedTime: Long) = view.showRecordDuration(elapsedTime.toString())
        })
        chronometer.start()
    }

    private fun stopRecorder(): Long {
        chronometer.reset()
        audioManager?.abandonAudioFocus(null)
        // Duration is measured from startRecording with elapsedRealtime, so wall-clock changes do
        // not affect it; a 4.2 s message gives 4200 ms.
        val duration = SystemClock.elapsedRealtime() - recordStart
        try {
            // MediaRecorder.stop throws when nothing valid was recorded, such as after a very
            // short press. The error is logged and the recorder is still released.
            recorder?.stop()
        } catch (e: Exception) {
            Log.e(TAG, "stopRecorder: ", e)
        }
        recorder?.release()
        recorder = null
        return duration
    }

    fun cancelRecording() {
        stopRecorder()
        recordFile?.delete()
    }

    fun finishRecording(onComplete: () -> Unit) {
        val duration = stopRecorder()
        val file = recordFile
        launch {
            try {
                val bytes = file?.let { AudioFileUtils.readFileBytes(it.absolutePath) }
                // An empty or unreadable file sends nothing and shows no error.
                if (bytes != null && bytes.isNotEmpty()) {
                    val message = ChatManager.sendAudio(bytes, duration)
                    // The recording becomes the cached copy of the sent message.
                    file.renameTo(audioFile(message))
                    ViewUtils.runOnMain { view.showNewMessage(message) }
                }
            } catch (e: Exception) {
                Log.e(TAG, "finishRecording: ", e)
                ViewUtils.runOnMain { view.showMessage(R.string.chat_send_error) }
            }
            // Runs after success, failure or an empty file alike.
            ViewUtils.runOnMain { onComplete() }
        }
    }

    private fun audioFile(message: ChatManager.ChatMessage) = File(cacheDir, "chat_${message.id}.m4a")

    fun loadAudio(message: ChatManager.ChatMessage, holder: ChatAdapter.ChatViewHolder) {
        val data = message.fileData ?: return
        val file = audioFile(message)
        launch {
            try {
                // Downloads only once; a cached file from an earlier load or from the user's own
                // recording is reused.
                if (!file.exists()) {
                    RetrofitClient.createFileDownloadApi().downloadFile(data.url).execute().body()
                        ?.byteStream()?.use { input -> file.outputStream().use { input.copyTo(it) } }
                }
            } catch (e: Exception) {
                Log.e(TAG, "loadAudio: ", e)
            }
            // A failed download is only logged. The wave is drawn from whatever file exists, and
            // nothing is shown when that file cannot be read.
            AudioFileUtils.readFileBytes(file.absolutePath)?.let { bytes ->
                ViewUtils.runOnMain { view.showAudioWave(bytes, data.duration, holder) }
            }
        }
    }

    fun playAudio(message: ChatManager.ChatMessage, chatView: ChatView) {
        // A second tap on the playing message stops it instead of restarting it.
        if (playing === chatView) {
            stopAudio(chatView)
            return
        }
        playing?.let { stopAudio(it) }
        val file = audioFile(message)
        // Only cached files play; loadAudio or finishRecording must have created the file first.
        if (!file.exists()) return
        try {
            player = MediaPlayer().apply {
                setDataSource(file.absolutePath)
                setOnCompletionListener { stopAudio(chatView) }
                prepare()
                start()
            }
        } catch (e: Exception) {
            Log.e(TAG, "playAudio: ", e)
            player?.release()
            player = null
            return
        }
        playing = chatView
        chatView.showAudioPlaying()
        progressHandler.post(object : Runnable {
            override fun run() {
                val current = player ?: return
                // Ends the progress loop once playback has stopped or moved to another message.
                if (playing !== chatView) return
                // Progress is a percentage, e.g. 1500 ms into a 6000 ms clip gives 25.
                if (current.duration > 0) chatView.setProgress(current.currentPosition * 100f / current.duration)
                chatView.showAudioTime(DateFormatUtil.formatMillis(current.currentPosition.toLong(), "mm:ss"))
                progressHandler.postDelayed(this, PROGRESS_INTERVAL_MS)
            }
        })
    }

    fun stopAudio(chatView: ChatView) {
        // Only the current message releases the player, but the given view's controls are always
        // reset.
        if (playing === chatView) {
            player?.release()
            player = null
            playing = null
        }
        chatView.setProgress(0f)
        chatView.showAudioStopped()
    }

    companion object {
        private const val TAG = "ChatPresenter"
        private const val RECORD_FILE = "chat_record.m4a"
        private const val PROGRESS_INTERVAL_MS = 100L
    }
}
