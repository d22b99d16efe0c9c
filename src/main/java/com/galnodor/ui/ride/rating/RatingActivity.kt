/*
 * Runs the after-ride rating screen. onCreate inflates the form, builds a RatingPresenter over the
 * session store, sets up the toolbar and the category texts, and then asks the presenter to load
 * the ride named by the "idCorrida" extra. The presenter answers through the RideRatingView
 * callbacks. The rating bars drive a filter on the achievements grid, and the send button passes
 * the current form values to presenter.sendRating. Before each presenter request a loading overlay
 * blocks touches, and the callbacks that end the request remove it. The back key, the toolbar home
 * button and the dialogs all leave through leaveToMain.
 */
package com.galnodor.ui.ride.rating

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.galnodor.models.category.Category
import com.galnodor.models.category.CategoryMotorcycle
import com.galnodor.models.category.CategoryWithMoto
import com.galnodor.models.category.CategoryWithoutMoto
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.labters.lottiealertdialoglibrary.ClickListener
import com.labters.lottiealertdialoglibrary.DialogTypes
import com.labters.lottiealertdialoglibrary.LottieAlertDialog
import com.galnodor.R
import com.galnodor.core.Analytics
import com.galnodor.core.AppNotificationManager
import com.galnodor.data.SessionManager
import com.galnodor.databinding.RatingFormBinding
import com.galnodor.models.Achievements
import com.galnodor.ui.adapter.AchievementAdapter
import com.galnodor.ui.base.BaseActivity
import com.galnodor.ui.main.MainActivity
import com.galnodor.ui.pix.PixActivity
import com.galnodor.utils.AppUtils
import com.galnodor.utils.DialogBuilder
import com.galnodor.utils.TripFormatter
import com.galnodor.utils.ViewUtils
import com.parse.ParseObject

class RatingActivity : BaseActivity(), RideRatingView {

    /**
     * Created in onCreate before bindListeners and loadRideFromIntent use it, so those calls must
     * keep coming after that assignment.
     */
    private lateinit var presenter: RatingPresenter
    /**
     * Resolved from the application's dataStore on first use, which is when onCreate passes it to
     * the presenter.
     */
    private val dataManager: SessionManager by lazy { mobApplication.dataStore }

    private lateinit var binding: RatingFormBinding
    /**
     * Created in onCreate; requestReview reaches it only through safe calls.
     */
    private var reviewManager: ReviewManager? = null
    /**
     * Set from the realtime config in setupCategory, which runs inside initToolbar before
     * bindListeners. The flags therefore hold their config values before any rating change can
     * read them.
     */
    private var bonusEnabled = false
    private var lowRatingFeedbackEnabled = false
    private lateinit var category: Category
    private var dialogShown = false
    /**
     * Shared by the error dialog and the route dialog, so an open one stops the other from
     * opening. Each dialog field also lets onDestroy dismiss what is still on screen.
     */
    private var generalDialog: AlertDialog? = null
    private var infoDialog: AlertDialog? = null
    private var noticeDialog: AlertDialog? = null
    /**
     * Built only by showAchievements when the presenter delivers the list.
     */
    private lateinit var achievementsAdapter: AchievementAdapter

    private fun bindListeners() {
        // For example, a rating of 2.5 with low-rating feedback on shows the blacklist box, and
        // 4.5 with bonus on shows the favourites box. Exactly 3 hides the first and exactly 4
        // hides the second. showBonus runs on every change that stays above 4.
        binding.ratingCorrida.setOnRatingBarChangeListener { _, rating, _ ->
            val showLowRatingFeedback = rating < 3 && lowRatingFeedbackEnabled
            binding.checkBoxBlackList.visibility = if (showLowRatingFeedback) View.VISIBLE else View.GONE

            if (rating > 4 && bonusEnabled) {
                binding.checkBoxFavoriteList.visibility = View.VISIBLE
                presenter.showBonus()
            } else {
                binding.checkBoxFavoriteList.visibility = View.GONE
            }

            updateAchievementsFilter()
        }

        binding.ratingMoto.setOnRatingBarChangeListener { _, _, _ -> updateAchievementsFilter() }
        binding.ratingHelmet.setOnRatingBarChangeListener { _, _, _ -> updateAchievementsFilter() }

        // The overlay blocks further taps until a presenter callback hides it.
        binding.btEnviar.setOnClickListener {
            showLoadingOverlay()
            presenter.sendRating(
                binding.ratingCorrida.rating,
                binding.opiniao.text.toString(),
                binding.ratingMoto.rating,
                binding.ratingHelmet.rating,
                binding.checkBoxBlackList.isChecked,
                binding.checkBoxFavoriteList.isChecked
            )
        }
    }

    private fun loadRideFromIntent() {
        // Without the extra nothing is loaded and the overlay stays hidden.
        intent.getStringExtra("idCorrida")?.let { id ->
            showLoadingOverlay()
            presenter.loadRide(id)
        }
    }

    override fun showRatedRide(ride: ParseObject) {
        hideLoadingOverlay()
        binding.priceAvaliar.text = TripFormatter.formatPriceWithCurrency(ride.getDouble("total"), this)
    }

    private fun hideLoadingOverlay() {
        ViewUtils.hide(binding.containerLoadingRating)
        // showLoadingOverlay sets FLAG_NOT_TOUCHABLE with itself as the mask so only that bit
        // changes, and clearing it here makes the window take touches again.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun showLoadingOverlay() {
        ViewUtils.show(binding.containerLoadingRating)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    private fun showErrorDialog() {
        ViewUtils.runWithContext(this) {
            // Returning while the shared dialog is open keeps dialogs from stacking, since retries
            // and review failures can call this again.
            if (generalDialog?.isShowing == true) return@runWithContext
            LottieAlertDialog.Builder(this@RatingActivity, DialogTypes.TYPE_QUESTION).apply {
                setTitle(getString(R.string.rating_error_title))
                setDescription(getString(R.string.rating_error_message))
                setPositiveText(getString(R.string.rating_error_retry))
                setNegativeText(getString(R.string.rating_error_exit))
                // The positive action retries the load and the negative action leaves the screen.
                setPositiveListener(object : ClickListener { override fun onClick(dialog: LottieAlertDialog) = loadRideFromIntent() })
                setNegativeListener(object : ClickListener { override fun onClick(dialog: LottieAlertDialog) = leaveToMain() })
                generalDialog = build()
                generalDialog?.setCancelable(false)
                generalDialog?.show()
            }
        }
    }

    private fun showPromoDialog() {
        ViewUtils.runWithContext(this) {
            if (infoDialog?.isShowing == true) return@runWithContext
            DialogBuilder(it, layoutInflater).setup().run {
                inflateContent(2131558499)
                    .findViewById<Button>(2131361980)
                    .setOnClickListener {
                        // Whether or not the browser starts, the finally block dismisses the
                        // dialog; a failure is only printed.
                        try {
                            val browseIntent = Intent(Intent.ACTION_VIEW)
                            browseIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                            browseIntent.data = Uri.parse("https://www.rewards.example/")
                            startActivity(browseIntent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            dismiss()
                        }
                    }
                setStyle(2131886102)
                setMessage(getString(2131951808))
                setCloseAction { dismiss() }
                infoDialog = create().also {
                    it?.setCancelable(false)
                    it?.show()
                }
            }
        }
    }

    private fun showRouteDialog() {
        // The event is logged before the open-dialog check, so it is counted even when no dialog
        // appears.
        Analytics.logEvent("driver_route_dialog_displayed")
        ViewUtils.runWithContext(this) {
            if (generalDialog?.isShowing == true) return@runWithContext
            AlertDialog.Builder(this@RatingActivity, R.style.RideAlertDialogTheme).apply {
                setMessage(R.string.rating_route_question)
                // Both answers only log an analytics event and close the dialog.
                setPositiveButton(R.string.rating_route_yes) { _, _ -> Analytics.logEvent("driver_route_visible") }
                setNegativeButton(R.string.rating_route_no) { _, _ -> Analytics.logEvent("driver_route_not_visible") }
                generalDialog = create()
                generalDialog?.setCancelable(false)
                generalDialog?.show()
            }
        }
    }

    private fun updateAchievementsFilter() {
        // Rating changes can arrive before showAchievements builds the adapter, and those are
        // ignored.
        if (!this::achievementsAdapter.isInitialized) return
        // The three current ratings are packed into a JSON string, and that string is the
        // constraint handed to the adapter's filter.
        AchievementAdapter.AchievementFilter(
            binding.ratingCorrida.rating.toDouble(),
            binding.ratingMoto.rating.toDouble(),
            binding.ratingHelmet.rating.toDouble()
        ).run { achievementsAdapter.filter.filter(toJson().toString()) }
        // The grid stays hidden until the first rating change after the adapter exists.
        ViewUtils.show(binding.achievementsList)
    }

    private fun setupCategory() {
        val serviceId = mobApplication.dataStore.currentServiceId
        // Leaves before category is assigned, so nothing after this point may run for a missing
        // service id.
        if (serviceId == null) {
            leaveToMain()
            return
        }
        category = AppUtils.getCategoryFromService(mobApplication, serviceId)
        binding.textoAvalie.text = category.label(R.array.rating_title_text)
        binding.textRatDriver.text = category.label(R.array.rating_driver_text)
        binding.textMoto.text = category.label(R.array.rating_vehicle_text)
        binding.opiniao.hint = category.label(R.array.rating_comment_hint)
        // Opening the form clears the pending-rating flag, whatever happens to the send later.
        mobApplication.dataStore.setPendingRating(false)
        // CategoryWithoutMoto hides only the helmet row, while CategoryWithMoto and
        // CategoryMotorcycle hide the helmet and vehicle rows. Other categories keep all three
        // bars. Hidden bars still send their current values.
        when (category) {
            is CategoryWithoutMoto -> ViewUtils.hide(binding.ratingHelmet.parent as View)
            is CategoryWithMoto, is CategoryMotorcycle -> {
                ViewUtils.hide(binding.ratingHelmet.parent as View)
                ViewUtils.hide(binding.ratingMoto.parent as View)
            }
        }
        val config = mobApplication.dataStore.getRealtimeConfig()

        // The route question appears during setup, before the ride has loaded.
        if (config.isRouteDialogEnabled) showRouteDialog()

        bonusEnabled = config.isBonusEnabled
        lowRatingFeedbackEnabled = config.isLowRatingFeedbackEnabled
    }

    override fun showRatingForm() {
        hideLoadingOverlay()
        // The price is hidden here; showRatedRide is the callback that fills it in.
        ViewUtils.hide(binding.priceAvaliar)
    }

    override fun showAchievements(list: List<Achievements>) {
        // The two lambdas forward each achievement's selection and deselection to the presenter,
        // which keeps the chosen set.
        achievementsAdapter = AchievementAdapter(list, { presenter.addAchievement(it) }) {
            presenter.removeAchievement(it)
        }
        // Three achievements per row.
        binding.achievementsList.layoutManager = GridLayoutManager(this, 3)
        binding.achievementsList.adapter = achievementsAdapter
    }

    override fun showRatingSubmitted() {
        ViewUtils.runWithContext(this) {
            // The favourites box is locked after a submit so its choice cannot change.
            binding.checkBoxFavoriteList.isEnabled = false
            ViewUtils.show(binding.blockFavoriteDriverMessage)
        }
    }

    override fun requestReview() {
        hideLoadingOverlay()
        // Asks the review service for review info first. If that fails, the error dialog opens,
        // and its retry reloads the ride instead of repeating the review.
        reviewManager?.requestReviewFlow()?.addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener showErrorDialog()
            reviewManager?.launchReviewFlow(this, task.result)?.apply {
                addOnFailureListener {
                    showMessage(R.string.rating_review_failed)
                    leaveToMain()
                }
                // Completion does not tell whether a review was shown, so the screen is left in
                // every case; a failed launch has already left it above.
                addOnCompleteListener { if (it.isSuccessful) leaveToMain() }
            }
        }
    }

    /**
     * Pix payment opens on top of this screen, which is not finished here.
     */
    override fun openPixPayment(ridePrice: Double, pixKey: String) {
        Intent(this, PixActivity::class.java).apply {
            putExtra("pixKey", pixKey)
            putExtra("ridePrice", ridePrice)
            startActivity(this)
        }
    }

    override fun showCashback(value: Double) {
        ViewUtils.show(binding.valueCashback)
        binding.valueCashback.text = getString(R.string.rating_cashback_label, TripFormatter.formatPriceWithCurrency(value, this))

        // The on-screen label and the notification show the same formatted amount.
        getString(R.string.rating_cashback_notification, TripFormatter.formatPriceWithCurrency(value, this)).also {
            AppNotificationManager.showCashbackNotification(this, it)
        }
    }

    override fun leaveWithMessage(messageCode: Int) {
        // The toast uses the application-visible string for the given resource id and outlives
        // this screen because it is shown before finish.
        Toast.makeText(this, getString(messageCode), Toast.LENGTH_LONG).show()
        leaveToMain()
    }

    override fun leaveToMain() {
        hideLoadingOverlay()
        // Clearing the in-rating-flow flag before MainActivity starts lets the main screen see
        // that the rating flow has ended.
        dataManager.setInRatingFlow(false)
        Intent(this, MainActivity::class.java).apply {
            // With CLEAR_TOP an existing MainActivity in the task is brought forward and the
            // activities above it are removed.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(this)
        }
        finish()
    }

    override fun showSendError() {
        ViewUtils.runWithContext(this) {
            if (noticeDialog?.isShowing == true) return@runWithContext
            // The overlay is hidden only when this dialog is about to be built, after the
            // open-dialog check.
            hideLoadingOverlay()
            LottieAlertDialog.Builder(this@RatingActivity, DialogTypes.TYPE_ERROR).apply {
                setTitle(getString(R.string.rating_send_error_title))
                setDescription(getString(R.string.rating_send_error_message))
                setPositiveText(getString(R.string.rating_send_error_button))
                setPositiveListener(object : ClickListener { override fun onClick(dialog: LottieAlertDialog) = leaveToMain() })
                noticeDialog = build()
                noticeDialog?.setCancelable(false)
                noticeDialog?.show()
            }
        }
    }

    /**
     * Back never returns to an earlier screen; it always goes to the main screen.
     */
    override fun onBackPressed() {
        leaveToMain()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RatingFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        presenter = RatingPresenter(this, dataManager)
        reviewManager = ReviewManagerFactory.create(this)
        initToolbar()
        bindListeners()
        loadRideFromIntent()
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps dialog windows from outliving the activity that
        // owns them.
        infoDialog?.dismiss()
        noticeDialog?.dismiss()
        generalDialog?.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow leaves the same way as the back key.
        return if (item.itemId == android.R.id.home) {
            leaveToMain()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        setupActionBar()
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager?)?.cancelAll()
        setupCategory()
    }

    companion object {
        const val TAG = "RatingActivity"
    }
}
