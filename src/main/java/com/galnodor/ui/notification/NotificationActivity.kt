/*
 * Shows one AppNotification passed in the launching intent: its title and message, plus a link
 * button, a coupon button, a tappable image and an info line, each shown only when its data is
 * present. Link and image taps go through openUrl, and the coupon tap opens CouponsActivity. Back
 * either just finishes this screen or, unless the intent's onBack extra is true, restarts the app
 * from SplashActivity in a fresh task.
 */
package com.galnodor.ui.notification

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galnodor.R
import com.galnodor.databinding.NotificationBinding
import com.galnodor.models.AppNotification
import com.galnodor.ui.base.BaseActivity
import com.galnodor.ui.coupons.CouponsActivity
import com.galnodor.ui.splash.SplashActivity
import com.galnodor.utils.ViewUtils

class NotificationActivity: BaseActivity() {

    companion object {
        const val TAG = "NotificationActivity"
        /**
         * Puts the notification under the notification extra, which onCreate reads back as a
         * Parcelable.
         */
        fun createIntent(context: Context, notification: AppNotification): Intent {
            val intent = Intent(context, NotificationActivity::class.java)
            intent.putExtra("notification", notification)
            return intent
        }

        /**
         * Same as createIntent, but clears the existing task and starts a new one, so this screen
         * becomes the only activity in it.
         */
        fun createClearTaskIntent(context: Context, notification: AppNotification): Intent {
            val intent = Intent(context, NotificationActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("notification", notification)
            return intent
        }
    }

    private lateinit var binding: NotificationBinding

    /**
     * Read from the onBack extra; false makes back lead to SplashActivity instead of only closing.
     */
    private var closeOnBack: Boolean = false

    /**
     * Passes the coupon to CouponsActivity under the coupon key; an empty string opens nothing.
     */
    private fun openCoupon(coupon: String) {
        if (coupon.isNotEmpty()) {
            val i = Intent(this, CouponsActivity::class.java)
            val bundle = Bundle()
            bundle.putString("coupon", coupon)
            i.putExtras(bundle)
            startActivity(i)
        }
    }

    /**
     * Any failure to start the view intent, such as no app handling the address, is caught and
     * shown as a short invalid-url toast.
     */
    private fun openUrl(url: String) {
        if (url.isNotEmpty()) {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = Uri.parse(url)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, R.string.invalid_url, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupBackButton() {
        // The on-screen button goes through the same back handling as the system back gesture.
        binding.btBack.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NotificationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d(TAG, "handleOnBackPressed: onBack:$closeOnBack ")
                if (closeOnBack) {
                    finish()
                } else {
                    // A cleared new task makes the app restart from the splash screen instead of
                    // returning to whatever was behind.
                    val main = Intent(this@NotificationActivity, SplashActivity::class.java)
                    main.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(main)
                    finish()
                }
            }

        })
        if (intent.hasExtra("onBack")) {
            closeOnBack = intent.getBooleanExtra("onBack", false)
        }

        // Without the notification extra, the views keep their layout defaults and only the back
        // handling is set up.
        val notification = intent.getParcelableExtra<AppNotification>("notification")
        notification?.apply {
            binding.tvTitle.text = getTitle()
            binding.tvMessage.text = getMessage()
            getLink()?.let {
                // The link button stays hidden unless the link is non-empty.
                if (getLink().isNullOrEmpty().not()) {
                    this.setUrl(getLink())
                    ViewUtils.show(binding.btLink)
                    binding.btLink.setOnClickListener {
                        openUrl(getLink().toString())
                    }
                }
            }
            getCoupon()?.let {
                // An empty coupon leaves the coupon button hidden.
                if (it.isEmpty()) return@let

                binding.btCoupon.setOnClickListener {
                    openCoupon(getCoupon().toString())
                }
                ViewUtils.show(binding.btCoupon)
            }
            getImage()?.let {
                if (it.isEmpty()) return@let

                ViewUtils.show(binding.imageCard)
                Glide.with(this@NotificationActivity)
                    .let { reqManager ->
                        val requestBuilder = reqManager.load(getImage())
                        // A spinning red circle serves as the placeholder while the image loads.
                        val circularProgressDrawable = CircularProgressDrawable(binding.root.context)
                        circularProgressDrawable.setColorSchemeColors(
                            ContextCompat.getColor(binding.root.context, R.color.color_red_1)
                        )
                        circularProgressDrawable.strokeWidth = 2f
                        circularProgressDrawable.centerRadius = 80f
                        circularProgressDrawable.start()
                        // Disk caching is off, so the image is fetched again whenever it is not in
                        // memory.
                        requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE).let { req ->
                            req.placeholder(circularProgressDrawable)
                        }
                    }
                    .into(binding.ivImage)
                binding.ivImage.setOnClickListener {
                    // Tapping the image opens the image address itself.
                    openUrl(getImage()!!)
                }
            }

            // The info line is filled only when both the value and the string resource id are
            // positive, with the value formatted into that resource.
            if (getInfoValue() > 0L && getInfoRes() > 0) {
                binding.tvInfo.text = getString(getInfoRes(), getInfoValue())
            }
        }

        // Lets a long message scroll inside its text view.
        binding.tvMessage.movementMethod = ScrollingMovementMethod()
        setupBackButton()
    }
}
