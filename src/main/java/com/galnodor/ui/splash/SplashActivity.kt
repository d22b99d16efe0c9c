/*
 * Splash screen that draws a background, starts SplashPresenter, and moves to the next screen once
 * loading ends. The background is either a cached custom file (GIF, MP4 or still image) named in
 * the session, or the default layout. The presenter reports back through the SplashView methods:
 * onReady stores the client, and the dialogs report a load error or a forced logout. Navigation
 * happens in navigateNext, which is reached from onReady when there is no client or from a local
 * broadcast. The navigated flag lets it run at most once. The receiver is registered before
 * presenter.start and removed in onDestroy.
 */
package com.galnodor.ui.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.core.config.CoreConfig
import com.galnodor.data.SessionManager
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.databinding.ActivitySplashBinding
import com.galnodor.ui.account.LoginActivity
import com.galnodor.ui.main.MainActivity
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.ui.riderequest.ConfirmActivity
import com.galnodor.utils.AppUtils
import com.galnodor.utils.Constants
import com.galnodor.utils.ParseFileCacher
import com.galnodor.utils.ViewUtils
import com.parse.ParseObject
import java.io.File

/**
 * Needed for the systemUiVisibility flags used in onCreate before Android R.
 */
@Suppress("DEPRECATION")
class SplashActivity : AppCompatActivity(), SplashView {

    private lateinit var presenter: SplashPresenter
    /**
     * Guards against starting the next screen twice, since both the receiver and onReady
     * call navigateNext.
     */
    private var navigated = false
    private var errorDialog: AlertDialog? = null
    private var logoutDialog: AlertDialog? = null
    private lateinit var binding: ActivitySplashBinding

    /**
     * Set when ACTION_REFRESH arrives; while a client is present, navigateNext does nothing until
     * this is true.
     */
    private var broadcastReceived = false
    /**
     * True only after onReady got a non-null client; while false, any call to navigateNext routes
     * to LoginActivity.
     */
    private var hasClient = false
    /**
     * Nullable, so a missing session manager makes setupBackground fall back to the default
     * layout.
     */
    private val sessionManager: SessionManager? by lazy {
        (application as MobAppsApplication?)?.sessionManager
    }
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents without an action are ignored; other actions still reach navigateNext, but
            // only ACTION_REFRESH marks the broadcast as received.
            val action = intent.action ?: return
            if (action == Constants.ACTION_REFRESH) {
                broadcastReceived = true
            }
            navigateNext()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated before setupBackground because the default background uses binding.root.
        binding = ActivitySplashBinding.inflate(layoutInflater)

        setupBackground()
        // Lets the content draw behind the status and navigation bars, using the API 30 call where
        // available and the deprecated layout flags before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }

        val sha = AppUtils.getSHA(this)
        val app = application as MobAppsApplication

        presenter = SplashPresenter(
            this,
            sha,
            CoreConfig.create(app.sessionManager),
            app.sessionManager,
            AppRoomDatabase.getDatabase(this),
            ParseFileCacher(this)
        )

        // Registered before presenter.start so that a refresh broadcast sent during startup is
        // already caught.
        val intentFilter = IntentFilter()
        intentFilter.addAction(Constants.ACTION_REFRESH)
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter)
        presenter.start()
    }

    private fun setupBackground() {
        // A full-screen black container is built here but becomes the content only when a custom
        // file is shown; otherwise the inflated layout is used.
        val containerLayout = RelativeLayout(this)
        val color = ContextCompat.getColor(this, R.color.black_v0)
        containerLayout.setBackgroundColor(color)
        containerLayout.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        val childLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        childLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)

        val customFileName = sessionManager?.splashFileName ?: ParseFileCacher.INVALID_FILE_NAME
        // INVALID_FILE_NAME marks that no custom splash file is set.
        if (customFileName != ParseFileCacher.INVALID_FILE_NAME) {
            loadBackground(containerLayout, childLayoutParams, customFileName)
        } else {
            showDefaultBackground()
        }
    }

    private fun loadBackground(
        parent: RelativeLayout,
        childLayoutParams: RelativeLayout.LayoutParams,
        fileName: String
    ) {
        // Any failure, including a missing cache file, falls back to the default layout.
        try {
            val imageFile = File(cacheDir, fileName)

            if (imageFile.exists()) {
                // The kind of view is chosen by file extension: names ending in .gif animate, .mp4
                // plays as looping video, and every other name, such as splash.png, loads as a
                // still image.
                when {
                    imageFile.name.endsWith(GIF_EXT) -> showGif(parent, childLayoutParams, imageFile)
                    imageFile.name.endsWith(MP4_EXT) -> showVideo(parent, childLayoutParams, imageFile)
                    else -> showImage(parent, childLayoutParams, imageFile)
                }

            } else {
                throw Exception("file not exist!")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showDefaultBackground()
        }
    }

    private fun enableLooping(mp: MediaPlayer) {
        mp.isLooping = true
    }

    private fun showVideo(containerLayout: RelativeLayout, childLayoutParams: RelativeLayout.LayoutParams, videoFile: File? = null) {
        val videoView = object: VideoView(this) {
            // Takes the full size offered by the parent instead of keeping the video's aspect
            // ratio, so the video stretches to fill the screen.
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val width = MeasureSpec.getSize(widthMeasureSpec)
                val height = MeasureSpec.getSize(heightMeasureSpec)
                setMeasuredDimension(width, height)
            }
        }
        videoView.layoutParams = childLayoutParams

        // The MediaPlayer exists only once the video is prepared, so looping is switched on in
        // this listener.
        videoView.setOnPreparedListener { enableLooping(it) }
        containerLayout.addView(videoView)
        setContentView(containerLayout)

        // Without a file, the bundled raw splash_video resource is played through an
        // android.resource URI.
        if (videoFile != null) {
            videoView.setVideoPath(videoFile.absolutePath)
        } else {
            val uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.splash_video)
            videoView.setVideoURI(uri)
        }

        videoView.requestFocus()
        videoView.start()
    }

    private fun showImage(containerLayout: RelativeLayout, childLayoutParams: RelativeLayout.LayoutParams, imageFile: File? = null) {
        val backgroundImage = ImageView(this)
        backgroundImage.layoutParams = childLayoutParams
        backgroundImage.scaleType = ImageView.ScaleType.CENTER_CROP

        // The bundled drawable is set only when no file is given; otherwise Glide fills the view
        // after it is attached.
        if (imageFile == null) {
            backgroundImage.setImageResource(R.drawable.ic_splash)
        }

        containerLayout.addView(backgroundImage)
        setContentView(containerLayout)

        imageFile?.let {
            Glide.with(this)
                .load(it)
                .into(backgroundImage)
        }
    }

    private fun showGif(containerLayout: RelativeLayout, childLayoutParams: RelativeLayout.LayoutParams, gifFile: Any) {
        val gifImageView = ImageView(this)
        gifImageView.layoutParams = childLayoutParams
        containerLayout.addView(gifImageView)

        setContentView(containerLayout)

        // asGif makes Glide decode the file as an animated GIF, shown with the ImageView's default
        // scaling.
        Glide.with(this)
            .asGif()
            .load(gifFile)
            .into(gifImageView)
    }

    private fun showDefaultBackground() {
        setContentView(binding.root)
    }

    /**
     * Synchronized because calls can come from both the broadcast receiver and onReady.
     */
    @Synchronized
    fun navigateNext() {
        // With a client, navigation waits for the refresh broadcast; without one, it proceeds at
        // once. For example, onReady(null) leads straight to LoginActivity, while onReady(client)
        // only calls fetchLastRace and leaves navigation to the broadcast.
        if (broadcastReceived || !hasClient) {
            if (navigated) return
            navigated = true
            // Nobody signed in goes to sign-in. A pending ride request takes precedence over a ride
            // in progress, and MainActivity is the fallback.
            val nextScreenIntent = when {
                !hasClient -> LoginActivity.createIntent(this)
                (application as MobAppsApplication).sessionManager.isRideRequestPending() -> ConfirmActivity.createIntent(this)
                (application as MobAppsApplication).sessionManager.isRideInProgress() -> TrafficCorrida.createHomeIntent(this)
                else -> MainActivity.createIntent(this)
            }

            startActivity(nextScreenIntent)

            // Finishing keeps the splash out of the back stack, so Back from the next screen does
            // not return here.
            finish()
        }
    }

    override fun showError() {
        ViewUtils.runWithContext(this) {
            // No second dialog is built while one is already showing, so repeated failures show
            // only one dialog.
            when {
                this.errorDialog != null -> if (errorDialog!!.isShowing) return@runWithContext
                else -> {}
            }

            this.errorDialog =
                AlertDialog.Builder(this, R.style.AlertDialogCustom)
                    .setTitle(getString(R.string.failed_to_load_settings))
                    .setMessage(getString(R.string.confirm_retry_load_settings))
                    .setPositiveButton(getString(R.string.retry)) { dialog, _ ->
                        presenter.retry()
                        dialog.dismiss()
                    }
                    .setCancelable(false)
                    .show()
        }
    }

    override fun showLogoutDialog() {
        ViewUtils.runWithContext(this) {
            when {
                this@SplashActivity.logoutDialog != null -> if (logoutDialog!!.isShowing) return@runWithContext
                else -> {}
            }

            this.logoutDialog = AlertDialog.Builder(it, R.style.AlertDialogCustom)
                .setTitle(getString(R.string.you_were_logged_out_terms))
                .setMessage(getString(R.string.your_account_is_not_verified))
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    (this@SplashActivity.application as MobAppsApplication).clearCurrentClient()
                    startActivity(LoginActivity.createIntent(this@SplashActivity))
                    finish()
                }
                .setCancelable(false)
                .show()
        }
    }

    override fun logOutFacebook() {
        // Logout is attempted only when the Facebook SDK has been initialized.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut()
        }
    }

    override fun setApiCredentials(apiKey: String, clientToken: String) {
        (application as MobAppsApplication).initFacebook(apiKey, clientToken)
    }

    override fun onReady(client: ParseObject?) {
        (application as MobAppsApplication).setCurrentClient(client)
        if (client != null) {
            hasClient = true
            (application as MobAppsApplication).fetchLastRace()
        } else {
            hasClient = false
            navigateNext()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    companion object {
        private const val GIF_EXT = ".gif"
        private const val PNG_EXT = ".png"
        private const val JPG_EXT = ".jpg"
        private const val MP4_EXT = ".mp4"
    }

}
