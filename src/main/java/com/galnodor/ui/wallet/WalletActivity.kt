/*
 * Shows the user's wallet: balance, a credits switch, saved cards and the payment-method cards,
 * and lets the user pick one method. onCreate reads the location and selection flags from the
 * intent, shows loading placeholders, then creates WalletPresenter, starts it and passes it the
 * location. The presenter answers through the WalletView callbacks: onPaymentMethodsLoaded,
 * showCards, showBalance, onMethodChanged and the dialog methods. User actions go back to the
 * presenter, together with backToSelect. latitude, longitude and backToSelect are saved with the
 * instance state, and cardsAdapter is reused by later calls so the card list can be redrawn.
 */
package com.galnodor.ui.wallet

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.galnodor.R
import com.galnodor.data.SessionManager
import com.galnodor.databinding.ActivityWalletBinding
import com.galnodor.models.Card
import com.galnodor.ui.adapter.CardListAdapter
import com.galnodor.ui.adapter.ItemClickListener
import com.galnodor.ui.base.BaseActivity
import com.galnodor.ui.coupons.CouponsActivity
import com.galnodor.ui.wallet.addCard.AddCardActivity
import com.galnodor.utils.TripFormatter
import com.galnodor.utils.ViewUtils
import com.parse.ParseObject

class WalletActivity : BaseActivity(), WalletView, ItemClickListener<String> {

    private val sessionManager: SessionManager by lazy {
        mobApplication.sessionManager
    }

    private lateinit var binding: ActivityWalletBinding

    private lateinit var presenter: WalletPresenter
    /**
     * Both dialog fields are kept so that a repeated call while a dialog is still showing does
     * nothing, instead of stacking a second dialog.
     */
    private var errorDialog: AlertDialog? = null
    private var noCardDialog: AlertDialog? = null
    /**
     * Stays null until showCards gets a non-empty list, so every cardsAdapter?. call before that
     * does nothing.
     */
    private var cardsAdapter: CardListAdapter? = null
    /**
     * Both coordinates default to 0.0 when the intent carries none. They are passed to the
     * presenter and forwarded to the coupons screen.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * When true, each selection is reported to the presenter with this flag, and either
     * error-dialog button closes the screen with a changed result.
     */
    private var backToSelect = false


    /**
     * title and description are string resource ids. description is formatted with the appName
     * string as its single argument. A new dialog is built only when none exists or the last one
     * is no longer showing.
     */
    override fun showErrorDialog(title: Int, description: Int, appName: Int) {
        Log.d(TAG, "alertDialog:")
        if (errorDialog == null || !errorDialog!!.isShowing) {
            errorDialog = AlertDialog.Builder(
                this@WalletActivity,
                R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert
            ).create()
            errorDialog!!.setTitle(getString(title))
            errorDialog!!.setMessage(errorDialog!!.context.getString(description, getString(appName)))
            errorDialog!!.setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.aceptar)
            ) { dialog, _ ->
                dialog.dismiss()
                // In selection mode, accepting the error also returns RESULT_OK with the change
                // flag set to true.
                if (backToSelect) {
                    finishWithResult(true)
                }
            }
            errorDialog!!.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.cancel_request_trip_positive_negative_button)
            ) { dialog, _ ->
                dialog.dismiss()
                // The negative button asks the presenter to retry before the optional close, so
                // the retry starts even when the screen then finishes.
                presenter.onRetry()
                if (backToSelect) {
                    finishWithResult(true)
                }
            }
            // The dialog cannot be cancelled, so one of the two buttons must be pressed and each
            // of them runs its own follow-up.
            errorDialog!!.setCancelable(false)
            errorDialog!!.show()
            errorDialog!!.show()
        }
    }


    /**
     * The work goes through ViewUtils.runOnUi. A positive amount is formatted with the currency
     * and placed into the message. For 0 or a negative amount, an empty string is passed as the
     * message argument instead.
     */
    override fun showInsufficientBalance(amount: Double) {
        ViewUtils.runOnUi(this@WalletActivity) {
            val amountStr =
                if (amount > 0) getString(
                    R.string.insufficient_credits_amount,
                    TripFormatter.formatPriceWithCurrency(amount, this@WalletActivity)
                ) else ""

            // Unchecking the switch fires its change listener, so the presenter also receives
            // onUseCreditsChanged(false).
            binding.creditsSwitch.isChecked = false
            Toast.makeText(
                this@WalletActivity,
                getString(
                    R.string.insufficient_credits,
                    amountStr
                ),
                Toast.LENGTH_LONG
            ).show()
        }

    }

    override fun showNoCardDialog() {
        if (noCardDialog == null || !noCardDialog!!.isShowing) {
            noCardDialog = AlertDialog.Builder(
                this@WalletActivity,
                R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert
            ).create()
            noCardDialog!!.setTitle(getString(R.string.atention))
            noCardDialog!!.setMessage(noCardDialog!!.context.getString(R.string.no_card_message))
            noCardDialog!!.setButton(
                AlertDialog.BUTTON_POSITIVE,
                getString(R.string.aceptar)
            ) { dialog, _ ->
                dialog.dismiss()
            }
            noCardDialog!!.setCancelable(false)
            noCardDialog!!.show()
            noCardDialog!!.show()
        }
    }

    /**
     * Each ParseObject's objectId is compared, ignoring case, with the fixed ids tied to the
     * method cards, and the matching card is shown. The voucher card appears only when company is
     * neither null nor blank. The card-method id triggers a card refresh instead of showing a
     * card. Ids that match nothing leave textView null, so no label is added for them.
     */
    override fun onPaymentMethodsLoaded(results: List<ParseObject>, company: String?) {
        for (paymentMethod in results) {
            var textView: TextView? = null

            if (paymentMethod.objectId.equals("f42a780b3c", ignoreCase = true)) {
                ViewUtils.show(binding.methodPix)
                textView = binding.methodPixTitle

            } else if (paymentMethod.objectId.equals("Au76Z7CsIT", ignoreCase = true)) {
                ViewUtils.show(binding.methodCreditCard)
                textView = binding.methodCreditCardTitle

            } else if (paymentMethod.objectId.equals("QPwr0Un2Qr", ignoreCase = true)) {
                ViewUtils.show(binding.methodDebitCard)
                textView = binding.methodDebitCardTitle

            } else if (paymentMethod.objectId.equals("KKmNHsKvow", ignoreCase = true)) {
                ViewUtils.show(binding.methodMoney)
                textView = binding.methodMoneyTitle

            } else if (paymentMethod.objectId.equals("qJ6dyVVMcC", ignoreCase = true)) {
                if (!company.isNullOrBlank()) {
                    ViewUtils.show(binding.methodVoucher)
                    textView = binding.methodVoucherTitle
                }
            } else if (paymentMethod.objectId.equals(WalletPresenter.CARD_METHOD, ignoreCase = true)) {
                presenter.refreshCards()
            }

            // A non-empty label is appended to the title as it stands. For example, a title "A"
            // with label "B" becomes "A - B".
            if (textView != null && paymentMethod["label"] != null && paymentMethod["label"] != "") {
                textView.text = "${textView.text} - ${paymentMethod["label"]}"
            }
        }
        // The placeholders are swapped back only after every result has been handled.
        hideSecondaryViews()
    }

    /**
     * Calls showOriginal on the coupons, cards and methods loading holders. This undoes
     * showSecondaryViews.
     */
    private fun hideSecondaryViews() {
        binding.apply {
            ViewUtils.runOnUi(this@WalletActivity) {
                couponsLoading.showOriginal()
                cardsLoading.showOriginal()
                methodsLoading.showOriginal()
            }
        }
    }

    /**
     * Called from onCreate before the presenter starts, so all three sections show placeholders
     * while data loads.
     */
    private fun showSecondaryViews() {
        binding.apply {
            ViewUtils.runOnUi(this@WalletActivity) {
                couponsLoading.showSkeleton()
                cardsLoading.showSkeleton()
                methodsLoading.showSkeleton()
            }
        }
    }

    override fun onCardSaveError() {
        Log.d(TAG, "showCardSaveError:")
        // No data changes here. The adapter is only told to redraw from its current list.
        cardsAdapter?.notifyDataSetChanged()
    }


    /**
     * A known method id highlights its card, and styleSelectedMethod then resets the other four.
     * Any other id, such as the card-method value, takes the else branch and resets all five
     * cards, so none stays highlighted.
     */
    override fun selectPaymentMethod(method: String) {
        when (method) {
            "QPwr0Un2Qr" -> {
                styleSelectedMethod(binding.methodDebitCard, binding.methodDebitCardTitle, "QPwr0Un2Qr")
            }
            "KKmNHsKvow" -> {
                styleSelectedMethod(binding.methodMoney, binding.methodMoneyTitle, "KKmNHsKvow")
            }
            "Au76Z7CsIT" -> {
                styleSelectedMethod(binding.methodCreditCard, binding.methodCreditCardTitle, "Au76Z7CsIT")
            }
            "qJ6dyVVMcC" -> {
                styleSelectedMethod(binding.methodVoucher, binding.methodVoucherTitle, "qJ6dyVVMcC")
            }
            "f42a780b3c" -> {
                styleSelectedMethod(binding.methodPix, binding.methodPixTitle, "f42a780b3c")
            }
            else -> {
                resetOtherMethods(method)
            }
        }
    }


    /**
     * Setting the switch also triggers its change listener, so the presenter is notified of the
     * value it has just set.
     */
    override fun setUseCreditsChecked(status: Boolean) {
        binding.creditsSwitch.isChecked = status
    }

    /**
     * The clicked item is not passed on. The presenter acts only on the backToSelect flag.
     */
    override fun onItemClick(item: String) {
        Log.d(TAG, "onItemClick:")
        presenter.onSelectionMade(backToSelect)
    }

    /**
     * Always returns RESULT_OK. The caller reads the boolean under PAYMENT_CHANGE_KEY to learn
     * whether the payment choice changed.
     */
    override fun finishWithResult(change: Boolean) {
        val returnIntent = Intent()
        returnIntent.putExtra(PAYMENT_CHANGE_KEY, change)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * The add-card button is made visible on every call, even for an empty list. onResume relies
     * on that visibility before it refreshes cards.
     */
    override fun showCards(cards: MutableList<Card>) {
        ViewUtils.show(binding.addCardButton)
        if (cards.isNotEmpty()) {
            ViewUtils.show(binding.cardList)


            // Each non-empty delivery builds a new adapter and a new LinearLayoutManager,
            // replacing the previous adapter.
            cardsAdapter = CardListAdapter(
                cards,
                this,
                mobApplication.sessionManager
            )

            binding.cardList.apply {
                layoutManager = LinearLayoutManager(this@WalletActivity)
                adapter = cardsAdapter
            }
        } else {
            // With an empty list, only the view is hidden. cardsAdapter keeps any earlier adapter,
            // so later ?. calls still reach it.
            ViewUtils.hide(binding.cardList)
        }
    }


    /**
     * super is not called, so the screen closes only if the presenter ends it, for example through
     * finishWithResult.
     */
    override fun onBackPressed() {
        presenter.onBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated before the presenter is created, because presenter
        // callbacks write to binding views.
        binding = ActivityWalletBinding.inflate(layoutInflater)
        setContentView(binding.root)
        showSecondaryViews()
        // Each extra is optional. A missing key leaves the field at its default.
        if (intent.hasExtra("lat")) {
            latitude = intent.getDoubleExtra("lat", 0.0)
        }
        if (intent.hasExtra("lng")) {
            longitude = intent.getDoubleExtra("lng", 0.0)
        }
        if (intent.hasExtra("backToSelect")) {
            backToSelect = intent.getBooleanExtra("backToSelect", false)
        }
        // Opened to settle a pending payment, the screen also hands the chosen card back.
        if (intent.getBooleanExtra("payment_pendent", false)) {
            backToSelect = true
        }

        // The presenter is started before it receives the location, so setLocation is called after
        // start.
        presenter = WalletPresenter(this, mobApplication.sessionManager)
        presenter.start()
        presenter.setLocation(latitude, longitude)

        setupListeners()
    }

    private fun setupListeners() {

        binding.addCardButton.setOnClickListener {
            // When presenter.hasCards() is true, the no-card dialog is shown. When it is false,
            // AddCardActivity is opened, and onResume then reloads the cards on return.
            if (presenter.hasCards()) {
                showNoCardDialog()
            } else {
                startActivity(Intent(this, AddCardActivity::class.java))
            }
        }

        binding.couponsButton.setOnClickListener { openCouponsActivity() }

        binding.backButton.setOnClickListener { onBackPressed() }

        // Each method card sends its fixed id along with backToSelect. The presenter reports the
        // resulting choice through onMethodChanged.
        binding.methodPix.setOnClickListener {
            presenter.onPaymentMethodSelected("f42a780b3c", backToSelect)
        }

        binding.methodMoney.setOnClickListener {
            presenter.onPaymentMethodSelected("KKmNHsKvow", backToSelect)
        }

        binding.methodDebitCard.setOnClickListener {
            presenter.onPaymentMethodSelected("QPwr0Un2Qr", backToSelect)
        }

        binding.methodCreditCard.setOnClickListener {
            presenter.onPaymentMethodSelected("Au76Z7CsIT", backToSelect)
        }

        binding.methodVoucher.setOnClickListener {
            presenter.onPaymentMethodSelected("qJ6dyVVMcC", backToSelect)
        }

        // Every change, including setUseCreditsChecked and the reset in showInsufficientBalance, is
        // forwarded to the presenter.
        binding.creditsSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            presenter.onUseCreditsChanged(buttonView.isChecked)
        }
    }

    /**
     * The coupons screen receives the same "lat"/"lng" extra keys that this screen reads in
     * onCreate.
     */
    private fun openCouponsActivity(){
        Log.d(TAG, "openCouponsActivity:")
        val intent = Intent(this@WalletActivity, CouponsActivity::class.java)
            .putExtra("lat", latitude).putExtra("lng", longitude)
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home/up item goes through the same presenter path as the back button, and super's
        // result is still returned.
        if (item.itemId == android.R.id.home) {
            presenter.onBack()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * This runs after onCreate, so the saved values replace those read from the intent. A missing
     * key gives 0.0 or false.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        latitude = savedInstanceState.getDouble("lat")
        longitude = savedInstanceState.getDouble("lng")
        backToSelect = savedInstanceState.getBoolean("backToSelect", false)

    }

    override fun onResume() {
        super.onResume()
        // The button becomes visible once showCards has run, so returning from another screen
        // reloads the cards only after a first load.
        if (binding.addCardButton.visibility == View.VISIBLE) {
            presenter.refreshCards()
        }
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // The same three keys are restored in onRestoreInstanceState.
        savedInstanceState.putDouble("lat", latitude)
        savedInstanceState.putDouble("lng", longitude)
        savedInstanceState.putBoolean("backToSelect", backToSelect)
    }

    /**
     * A negative balance is drawn in the error color, and zero or more in the normal color. The
     * info line shows the negative-balance text when balance < 0. Otherwise it shows the
     * insufficient-credits message only when minCredits > 0. For example, balance 5 with
     * minCredits 10 shows that message with 10 formatted as a price.
     */
    override fun showBalance(balance: Double, minCredits: Double) {
        binding.balanceValue.apply {
            text = TripFormatter.formatPriceWithCurrency(balance, this@WalletActivity)
            setTextColor(
                ContextCompat.getColor(
                    this@WalletActivity,
                    if (balance < 0) R.color.red_error else R.color.black_app
                )
            )
        }

        binding.balanceInfo.apply {
            val info = if (balance < 0) {
                getString(R.string.send_credit_info_negative)
            } else {
                if (minCredits > 0) {
                    getString(
                        R.string.trip_insufficient_credits_message,
                        TripFormatter.formatPriceWithCurrency(minCredits, context)
                    )
                } else {
                    null
                }
            }
            // The info line is only shown when there is something to tell
            if (info != null) {
                text = info
                // this@apply is the balanceInfo view itself. Nothing in this method hides it
                // again, so once shown it stays visible on later calls.
                ViewUtils.show(this@apply)
            }
        }

    }

    override fun onMethodChanged(methodCurrent: String, change: Boolean) {
        // The method cards are restyled first, then the card adapter redraws so its rows can
        // reflect the new choice.
        selectPaymentMethod(methodCurrent)
        cardsAdapter?.notifyDataSetChanged()
    }

    /**
     * Highlights the given card and title, then passes selectedId to resetOtherMethods so only
     * this method keeps the selected colors.
     */
    private fun styleSelectedMethod(cardPaymentMethod: CardView, titlePaymentMethod: TextView, selectedId: String) {

        Log.d(TAG, "selectPayment:")
              cardPaymentMethod.apply {
                  setCardBackgroundColor(
                      ContextCompat.getColor(
                          applicationContext,
                          R.color.yellow_selected_service_type
                      )
                  )
              }

        titlePaymentMethod.apply {
            setTextColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.white_app
                )
            )
        }

        resetOtherMethods(selectedId)
    }

    companion object {
        private const val TAG = "WalletActivity"
        /**
         * The result extra key that callers read after finishWithResult.
         */
        const val PAYMENT_CHANGE_KEY = "PAYMENT_CHANGE"

        /**
         * The intent carries no extras, so the location stays 0.0 and backToSelect stays false
         * unless the caller adds them.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, WalletActivity::class.java)
        }
    }

    /**
     * Applies the unselected background and text colors to one method card and its title.
     */
    private fun styleUnselectedMethod(paymentMethodCardView: CardView, paymentMethodTextView: TextView) {
        Log.d(TAG, "layoutPaymentMethod:")
            paymentMethodCardView.apply {
                setCardBackgroundColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.method_unselected_background
                    )
                )
            }

            paymentMethodTextView.apply {
                setTextColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.method_unselected_text
                    )
                )
            }
        }


    // Resets the style of every payment method other than the selected one
    private fun resetOtherMethods(paymentMethodId: String?) {
            // Each known id resets the four other cards and refreshes the card adapter. Any other
            // id, including null, resets all five cards without refreshing the adapter.
            when (paymentMethodId) {
                "f42a780b3c" -> {
                    styleUnselectedMethod(binding.methodMoney, binding.methodMoneyTitle)
                    styleUnselectedMethod(binding.methodDebitCard, binding.methodDebitCardTitle)
                    styleUnselectedMethod(binding.methodCreditCard, binding.methodCreditCardTitle)
                    styleUnselectedMethod(binding.methodVoucher, binding.methodVoucherTitle)
                    cardsAdapter?.refresh()
                }
                "KKmNHsKvow" -> {
                    styleUnselectedMethod(binding.methodPix, binding.methodPixTitle)
                    styleUnselectedMethod(binding.methodDebitCard, binding.methodDebitCardTitle)
                    styleUnselectedMethod(binding.methodCreditCard, binding.methodCreditCardTitle)
                    styleUnselectedMethod(binding.methodVoucher, binding.methodVoucherTitle)
                    cardsAdapter?.refresh()

                }
                "QPwr0Un2Qr" -> {
                    styleUnselectedMethod(binding.methodPix, binding.methodPixTitle)
                    styleUnselectedMethod(binding.methodMoney, binding.methodMoneyTitle)
                    styleUnselectedMethod(binding.methodCreditCard, binding.methodCreditCardTitle)
                    styleUnselectedMethod(binding.methodVoucher, binding.methodVoucherTitle)
                    cardsAdapter?.refresh()

                }
                "Au76Z7CsIT" -> {
                    styleUnselectedMethod(binding.methodPix, binding.methodPixTitle)
                    styleUnselectedMethod(binding.methodMoney, binding.methodMoneyTitle)
                    styleUnselectedMethod(binding.methodDebitCard, binding.methodDebitCardTitle)
                    styleUnselectedMethod(binding.methodVoucher, binding.methodVoucherTitle)
                    cardsAdapter?.refresh()

                }
                "qJ6dyVVMcC" -> {
                    styleUnselectedMethod(binding.methodPix, binding.methodPixTitle)
                    styleUnselectedMethod(binding.methodMoney, binding.methodMoneyTitle)
                    styleUnselectedMethod(binding.methodDebitCard, binding.methodDebitCardTitle)
                    styleUnselectedMethod(binding.methodCreditCard, binding.methodCreditCardTitle)
                    cardsAdapter?.refresh()
                }
                else -> {
                    styleUnselectedMethod(binding.methodPix, binding.methodPixTitle)
                    styleUnselectedMethod(binding.methodMoney, binding.methodMoneyTitle)
                    styleUnselectedMethod(binding.methodDebitCard, binding.methodDebitCardTitle)
                    styleUnselectedMethod(binding.methodCreditCard, binding.methodCreditCardTitle)
                    styleUnselectedMethod(binding.methodVoucher, binding.methodVoucherTitle)
                }
            }
    }
}
