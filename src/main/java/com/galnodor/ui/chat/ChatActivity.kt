/*
 * Runs the chat screen with a driver: text messages, tap-to-send suggestions, press-and-hold voice
 * notes and a call button. The activity acts as the view for ChatPresenter: taps and touches are
 * forwarded to the presenter, and the presenter calls back through the ChatScreenView overrides to
 * show messages, recording time, waveforms and dialogs. onCreate must run first, because it
 * inflates the binding, registers the close receiver, builds and initializes the presenter from
 * the intent extras and reads the device info that initViews needs. onResume and onPause resume
 * and pause the presenter, and onDestroy unregisters the receiver and dismisses any open dialog.
 */
package com.galnodor.ui.chat

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.galnodor.R
import com.galnodor.core.Analytics
import com.galnodor.core.ChatManager
import com.galnodor.databinding.ChatBinding
import com.galnodor.models.Driver
import com.galnodor.models.DeviceInfo
import com.galnodor.ui.adapter.ChatAdapter
import com.galnodor.ui.adapter.MessageAdapter
import com.galnodor.ui.base.BaseActivity
import com.galnodor.utils.Constants
import com.galnodor.utils.DateFormatUtil
import com.galnodor.utils.ViewUtils

class ChatActivity : BaseActivity(), ChatScreenView {
    /**
     * Set on ACTION_DOWN and read on ACTION_UP to measure how long the record button was held.
     */
    private var pressStartTime: Long = 0
    /**
     * Becomes true once a drag passes the cancel threshold, so the ACTION_UP that follows throws
     * the recording away instead of sending it.
     */
    private var slideCancelled = false
    private lateinit var presenter: ChatPresenter
    private lateinit var binding: ChatBinding
    private var dialog: AlertDialog? = null
    /**
     * Filled from the "installation" extra in onCreate; while it is null, voice messages are
     * hidden.
     */
    private var installation: DeviceInfo? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var pendingRunnable: Runnable? = null
    /**
     * Blocks repeated suggestion taps; it is cleared 500 ms after a tap.
     */
    private var suggestionInProgress = false
    private var vibrator: Vibrator? = null
    /**
     * Both actions close the screen the same way as the back button. The receiver is registered in
     * onCreate and unregistered in onDestroy.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Constants.ACTION_CLOSE_CHAT,
                Constants.ACTION_FINISH_CHAT -> {
                    onBackPressed()
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        Log.d(TAG, "initViews:")

        binding.btCallOnChat.setOnClickListener { onCallDriverClick(it) }
        binding.btSend.setOnClickListener { onSendClick(it) }
        // The record button only appears when the driver's device info passes
        // supportsVoiceMessages; otherwise it is GONE and gets no touch listener.
        if (supportsVoiceMessages()) {
            binding.recordButton.visibility = View.VISIBLE
            binding.recordButton.setOnTouchListener { v, event ->
                onRecordTouch(v, event)
            }
        } else {
            binding.recordButton.visibility = View.GONE
        }
        binding.btBack.setOnClickListener { onBackClick(it) }

        binding.suggestionsRecyclerView.adapter = MessageAdapter(
            resources.getStringArray(R.array.suggestion_messages),
        ) { suggestion ->
            Log.d(TAG, "onClickSuggestion:")
            // The first tap sends and sets the flag. Every tap, even one that is dropped,
            // schedules a reset 500 ms later, so a second tap 200 ms after the first is ignored.
            if (!suggestionInProgress) {
                presenter.sendMessage(suggestion)
                suggestionInProgress = true
            }
            // Garantir que ao final do tempo o estado é liberado
            ViewUtils.runDelayed(500) { suggestionInProgress = false }
        }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onCallDriverClick(view: View) {
        Analytics.logEvent("call_driver")
        presenter.callDriver()
    }

    private fun onSendClick(view: View) {
        // Blank input, including whitespace only, is ignored. The text is read before the field is
        // cleared.
        if (binding.messageInput.text.isNullOrBlank()) return
        presenter.sendMessage(binding.messageInput.text.toString())
        binding.messageInput.text?.clear()
    }

    private fun onRecordTouch(
        v: View,
        event: MotionEvent,
    ): Boolean {
        // Without RECORD_AUDIO, the touch only starts the permission request and is consumed, so
        // the user has to press again after granting.
        if (!requestRecordPermission()) return true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                binding.btSend.visibility = View.GONE

                slideCancelled = false
                pressStartTime = System.currentTimeMillis()
                presenter.prepareRecording()

                // VibratorManager exists from API 31; older versions get the Vibrator service
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val vm =
                        getSystemService(
                            VIBRATOR_MANAGER_SERVICE,
                        ) as VibratorManager
                    vibrator = vm.defaultVibrator
                } else {
                    vibrator =
                        getSystemService(
                            Context.VIBRATOR_SERVICE,
                        ) as Vibrator?
                }

                vibrator?.let { v ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A 200 ms pulse at amplitude 150, on the platform's 1 to 255 scale.
                        // Before API 26 only the duration can be set.
                        v.vibrate(VibrationEffect.createOneShot(200, 150))
                    } else {
                        v.vibrate(200)
                    }
                }

                binding.recordButton.setPulsing()
                binding.messageInput.visibility = View.GONE
                binding.recordingIndicator.visibility = View.VISIBLE

                val audioManager =
                    getSystemService(Context.AUDIO_SERVICE) as AudioManager

                presenter.startRecording(audioManager)
            }

            MotionEvent.ACTION_MOVE -> {
                // The threshold is a third of the screen width, negative. On a 1080 px screen it
                // is -360. event.x is relative to the button, so it only goes negative once the
                // finger moves left of the button, and the slide container follows the finger.
                val cancelThreshold = -(resources.displayMetrics.widthPixels / 3)
                if (event.x < 0) {
                    binding.slideContainer.translationX = event.x
                    if (event.x < cancelThreshold) {
                        slideCancelled = true
                        stopRecording(true)
                        return false
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                binding.btSend.visibility = View.VISIBLE
                binding.slideContainer.translationX = 0f
                // Holds of MIN_PRESS_DURATION_MS or less are discarded. An 800 ms tap cancels, and
                // a 1500 ms hold finishes the recording and shows the overlay until the
                // presenter's onComplete hides it.
                val duration = System.currentTimeMillis() - pressStartTime

                if (duration <= MIN_PRESS_DURATION_MS || slideCancelled) {
                    stopRecording(true)
                    return true
                }
                stopRecording(false)
                binding.recordingOverlay.visibility = View.VISIBLE
            }

            // A gesture taken away from the button (by a parent or the system) throws the
            // recording away.
            MotionEvent.ACTION_CANCEL -> {
                // Puts the send button and slide offset back the same way ACTION_UP does.
                binding.btSend.visibility = View.VISIBLE
                binding.slideContainer.translationX = 0f
                stopRecording(true)
            }
        }
        return true
    }

    /**
     * Shared by cancel and send paths. It resets the button, ends the recording in the presenter
     * and restores the input. The overlay is only hidden later, through finishRecording's
     * callback.
     */
    private fun stopRecording(cancel: Boolean) {
        binding.recordButton.setIdle()
        if (cancel) {
            presenter.cancelRecording()
        } else {
            presenter.finishRecording(onComplete = {
                binding.recordingOverlay.visibility = View.GONE
            })
        }
        binding.messageInput.visibility = View.VISIBLE
        binding.recordingIndicator.visibility = View.GONE
    }

    /**
     * Replaces any existing adapter with a new ChatAdapter over the full list, so every call
     * redraws the whole conversation.
     */
    private fun showMessagesOnUi(messages: ArrayList<ChatManager.ChatMessage>) {
        binding.chatMessagesRecyclerView.adapter =
            ChatAdapter(messages, presenter)

        // An empty list would ask to scroll to position -1, so scrolling only happens when there
        // are messages. The 500 ms delay gives the new adapter time to lay out first.
        if (messages.size > 0) {
            ViewUtils.runDelayed(500) {
                scrollToLastMessage(messages)
            }
        }

        ViewUtils.hide(binding.loadingMessages)
        ViewUtils.show(binding.chatMessagesRecyclerView)
    }

    private fun scrollToLastMessage(messages: ArrayList<ChatManager.ChatMessage>) {
        binding.chatMessagesRecyclerView.smoothScrollToPosition(messages.size - 1)
    }

    private fun appendMessageOnUi(message: ChatManager.ChatMessage) {
        // Se ja havia mensagens
        val recyclerView = binding.chatMessagesRecyclerView
        // A null adapter means no list has been shown yet, so the first message goes through
        // showMessages to build one. Otherwise the message is appended and the list jumps to it
        // without animation.
        val adapter = recyclerView.adapter as ChatAdapter?
        if (adapter != null) {
            adapter.addMessage(message)
            recyclerView.scrollToPosition(adapter.itemCount - 1)
        } else {
            // Caso contrário
            showMessages(arrayListOf(message))
        }
    }

    override fun showEmptyChat() {
        ViewUtils.runWithContext(this) {
            // If a dialog is already showing, nothing new is built. The same field and check are
            // shared with showNewMessagesDialog, so one of them can't stack on the other.
            dialog?.takeIf { it.isShowing }?.let { return@runWithContext }

            dialog = LottieAlertDialog.Builder(this, com.labters.lottiealertdialoglibrary.DialogTypes.TYPE_CUSTOM, "microphone.json")
                .setTitle(getString(R.string.no_last_message))
                .setDescription(getString(R.string.no_last_message_msg))
                .setPositiveText(getString(R.string.ok))
                .setPositiveListener(
                    object : com.labters.lottiealertdialoglibrary.ClickListener {
                        override fun onClick(dialog: LottieAlertDialog) {
                            dialog.dismiss()
                            presenter.onMicrophoneAlertConfirmed()
                        }
                    },
                ).build()
            // Only the button closes this dialog, and it then tells the presenter through
            // onMicrophoneAlertConfirmed.
            dialog?.setCancelable(false)
            dialog?.show()
        }
    }

    override fun showNewMessagesDialog() {
        ViewUtils.runWithContext(this) { context ->
            dialog?.takeIf { it.isShowing }?.let { return@runWithContext }

            // Going to the latest message resumes the presenter with the cache path, the same call
            // onResume makes. Staying on the conversation leaves the screen.
            dialog =
                AlertDialog
                    .Builder(context, R.style.AppAlertDialog)
                    .setTitle(R.string.new_unread_messages_title)
                    .setMessage(R.string.new_unread_messages_message)
                    .setPositiveButton(
                        R.string.go_to_latest,
                    ) { _, _ ->
                        externalCacheDir?.absolutePath?.let { presenter.resume(it) }
                    }.setNegativeButton(
                        R.string.stay_on_conversation,
                    ) { _, _ ->
                        onBackPressed()
                    }.create()
            dialog?.setCancelable(false)
            dialog?.show()
        }
    }

    override fun showNewMessage(message: ChatManager.ChatMessage) {
        Log.d(TAG, "showNewMessage:")
        // The change is posted to the UI thread, so the presenter can call this from any thread.
        runOnUiThread {
            appendMessageOnUi(message)
        }
    }

    override fun showMessages(messages: ArrayList<ChatManager.ChatMessage>) {
        Log.d(TAG, "showMessages:")
        // Same posting as showNewMessage, because showMessagesOnUi replaces the adapter.
        runOnUiThread {
            showMessagesOnUi(messages)
        }
    }

    override fun showRecordDuration(duration: String) {
        // The string must hold whole milliseconds; toLong throws NumberFormatException on anything
        // else.
        binding.recordDuration.text = DateFormatUtil.formatMillis(duration.toLong(), "mm:ss")
    }

    override fun openDialer(phone: String) {
        Log.d(TAG, "openDialer: phone=$phone")
        val intent = Intent(Intent.ACTION_DIAL)
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        intent.data = Uri.parse("tel:$phone")
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate:")
        binding = ChatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val filter = IntentFilter()
        filter.addAction(Constants.ACTION_CLOSE_CHAT)
        filter.addAction(Constants.ACTION_FINISH_CHAT)
        // A LocalBroadcastManager receiver only hears broadcasts sent inside this app.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)

        presenter = ChatPresenter(this, mobApplication.sessionManager)

        // These keys must match the ones createIntent writes.
        intent?.let {
            // Initialize the presenter with the necessary parameters
            presenter.initialize(
                it.getStringExtra("telTaxista"),
                it.getStringExtra("nome"),
                it.getStringExtra("urlPhoto"),
            )

            // We use it for getting the platform and version on Android
            val installationSerializable = it.getSerializableExtra("installation")
            if (installationSerializable != null) {
                // The extra is written by createIntent from driver.deviceInfo.
                installation = installationSerializable as DeviceInfo
            }
        }

        // This runs after installation is read, because supportsVoiceMessages in initViews depends
        // on it.
        initViews()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        // Dismissing here keeps an open dialog from outliving the activity's window.
        dialog?.dismiss()
        super.onDestroy()
        pendingRunnable?.let { mainHandler.removeCallbacks(it) }
    }

    override fun onPause() {
        Log.d(TAG, "onPause:")
        super.onPause()
        presenter.pause()
    }

    override fun onResume() {
        Log.d(TAG, "onResume:")
        super.onResume()
        // The presenter only resumes when external storage gives a cache path; if it is missing,
        // nothing is resumed.
        externalCacheDir?.absolutePath?.let { presenter.resume(it) }
    }

    override fun showDriverDetails(driver: Driver) {
        Log.d(TAG, "showDriverDetails:")
        // With no phone number, the call button is hidden; it is never shown again by this method.
        if (driver.phone.isNullOrBlank()) {
            ViewUtils.hide(binding.btCallOnChat)
        }

        driver.name?.let { binding.driverName.text = it }

        // Loads the photo URL as a circle with a placeholder while loading. With no URL, the
        // placeholder drawable itself is shown, also cropped to a circle.
        ViewUtils.runWithContext(this) {
            driver.photoUrl?.let {
                Glide
                    .with(this)
                    .load(it)
                    .circleCrop()
                    .placeholder(R.drawable.user_empty)
                    .into(binding.driverPhoto)
            } ?: Glide
                .with(this)
                .load(R.drawable.user_empty)
                .circleCrop()
                .into(binding.driverPhoto)
        }
    }

    /**
     * Fills one chat row's audio player with its duration and waveform, given by the presenter for
     * that row.
     */
    override fun showAudioWave(
        bytes: ByteArray,
        durationInMillis: Long,
        audioChatView: ChatAdapter.ChatViewHolder,
    ) {
        // Set audio duration
        audioChatView.binding.audioPlayer.tvAudioTime.text =
            DateFormatUtil.formatMillis(durationInMillis, "mm:ss")
        // Set audio wave
        audioChatView.binding.audioPlayer.waveformProgress.setRawData(bytes)
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the system
     * request with code 109 and returns false at once.
     */
    private fun requestRecordPermission(): Boolean {
        val hasRecordPermission =
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO,
            ) == PackageManager.PERMISSION_GRANTED
        if (!hasRecordPermission) {
            requestPermissions(PERMISSIONS, RECORD_AUDIO_REQUEST_CODE)
            return false
        }
        return true
    }

    private fun supportsVoiceMessages(): Boolean {
        // Voice messages need the driver's device info, an app version of at least
        // MIN_SUPPORTED_VERSION and an ANDROID platform in any letter case. For example, "3.22.9"
        // fails and "3.23" passes.
        val install = installation ?: return false

        val platform = install.platform
        val appVersion = install.appVersion

        return appVersion != null &&
            compareVersions(appVersion, MIN_SUPPORTED_VERSION) >= 0 &&
            platform.equals(PLATFORM_ANDROID, ignoreCase = true)
    }

    // Compares dotted version strings part by part as numbers
    private fun compareVersions(first: String, second: String): Int {
        // Parts that are missing or not numeric count as 0, so "3.23" equals "3.23.0", and
        // "3.23.0-beta" compares as 3.23.0. For "3.9.1" against "3.23.0", the first parts tie and
        // 9 - 23 gives -14.
        val firstParts = first.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val secondParts = second.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(firstParts.size, secondParts.size)) {
            val diff = firstParts.getOrElse(i) { 0 } - secondParts.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }

    companion object {
        const val TAG = "ChatActivity"
        private const val RECORD_AUDIO_REQUEST_CODE = 109
        /**
         * The check uses <=, so a hold of exactly 1000 ms is still discarded.
         */
        private const val MIN_PRESS_DURATION_MS = 1_000L
        private val PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO)
        private const val PLATFORM_ANDROID = "ANDROID"

        /**
         * Oldest driver app version that gets the record button.
         */
        private const val MIN_SUPPORTED_VERSION = "3.23.0"

        /**
         * Writes the extras that onCreate reads back, under the same keys.
         */
        fun createIntent(
            context: Context,
            driver: Driver,
        ): Intent =
            Intent(context, ChatActivity::class.java).apply {
                putExtra("telTaxista", driver.phone)
                putExtra("nome", driver.name)
                putExtra("urlPhoto", driver.photoUrl)
                putExtra("installation", driver.deviceInfo)
            }

        /**
         * Builds the same intent as createIntent.
         */
        fun newIntent(context: Context, driver: Driver): Intent = createIntent(context, driver)
    }
}
