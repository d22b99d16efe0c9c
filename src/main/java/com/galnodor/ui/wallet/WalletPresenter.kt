/*
 * Loads the client's wallet and saved cards through Parse cloud functions and turns the user's
 * choices into session state. start fetches the wallet for the last position given to setLocation
 * and hands the balance, the methods and the session's stored choices to the view. refreshCards
 * replaces the card list that onSelectionMade searches. The selection and credit handlers write to
 * SessionManager and raise the changed flag, which onBack passes to finishWithResult so the caller
 * knows whether to reload.
 */
package com.galnodor.ui.wallet

import com.galnodor.R
import com.galnodor.data.SessionManager
import com.galnodor.models.Card
import com.galnodor.ui.base.BasePresenter
import com.galnodor.utils.ViewUtils
import com.parse.ParseCloud
import com.parse.ParseObject
import kotlinx.coroutines.launch

/**
 * The client's wallet on the server (balance, minimum credit, the enabled payment methods, the
 * saved cards) and the choices kept in the session: payment method, card and use of credits.
 */
class WalletPresenter(private val view: WalletView, private val sessionManager: SessionManager) : BasePresenter() {

    /**
     * Replaced as a whole by refreshCards and empty until it succeeds, so onSelectionMade and
     * hasCards see no cards before then.
     */
    private var cards = mutableListOf<Card>()
    /**
     * Taken from the last successful getWallet call. Both stay 0.0 until then, and also when the
     * server omits them, and a 0.0 balance makes onUseCreditsChanged refuse credits.
     */
    private var balance = 0.0
    private var minCredits = 0.0
    /**
     * Sent as lat and lng to getWallet. The position is 0.0, 0.0 until setLocation runs, so call
     * setLocation before start.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Set by any method choice or change of credit use and never reset here; onBack reports it.
     */
    private var changed = false

    fun start() {
        launch {
            try {
                val wallet = ParseCloud.callFunction<Map<String, Any?>>(
                    "getWallet", mapOf("lat" to latitude, "lng" to longitude)
                )
                balance = (wallet["balance"] as Number?)?.toDouble() ?: 0.0
                minCredits = (wallet["minCredits"] as Number?)?.toDouble() ?: 0.0
                // A missing methods entry gives an empty list rather than failing the load.
                @Suppress("UNCHECKED_CAST")
                val methods = wallet["methods"] as List<ParseObject>? ?: emptyList()
                ViewUtils.runOnMain {
                    view.showBalance(balance, minCredits)
                    view.onPaymentMethodsLoaded(methods, wallet["company"] as String?)
                    // The stored method and credit choice are applied after onPaymentMethodsLoaded
                    // in the same block, in that order.
                    view.selectPaymentMethod(sessionManager.paymentMethodId)
                    view.setUseCreditsChecked(sessionManager.isUsingCredits)
                }
            } catch (e: Exception) {
                // Any failure, including a value of the wrong type in the reply, shows the error
                // dialog; onRetry runs start again.
                e.printStackTrace()
                ViewUtils.runOnMain {
                    view.showErrorDialog(R.string.wallet_error_title, R.string.wallet_error_message, R.string.app_name)
                }
            }
        }
    }

    fun setLocation(lat: Double, lng: Double) {
        latitude = lat
        longitude = lng
    }

    fun onRetry() = start()

    fun refreshCards() {
        launch {
            try {
                // Each returned map becomes a Card from its id, number and type; a null result
                // gives an empty list.
                cards = ParseCloud.callFunction<List<Map<String, Any?>>>("getCards", emptyMap<String, Any>())
                    .orEmpty()
                    .map { Card(it["id"] as String?, it["number"] as String?, it["type"] as String?) }
                    .toMutableList()
                ViewUtils.runOnMain { view.showCards(cards) }
            } catch (e: Exception) {
                // A failed fetch keeps the previous list and is reported through onCardSaveError.
                e.printStackTrace()
                ViewUtils.runOnMain { view.onCardSaveError() }
            }
        }
    }

    /** A saved card was picked in the list, which stored its id; it becomes the payment method. */
    fun onSelectionMade(backToSelect: Boolean) {
        // When no loaded card has the stored id, setCard receives nulls and the method still
        // switches to CARD_METHOD.
        val card = cards.firstOrNull { it.id == sessionManager.selectedCardId }
        sessionManager.setCard(card?.id, card?.type, card?.number)
        onPaymentMethodSelected(CARD_METHOD, backToSelect)
    }

    fun onBack() = view.finishWithResult(changed)

    /** True once the wallet holds as many cards as it may; no more can be added then. */
    fun hasCards(): Boolean = cards.size >= MAX_CARDS

    fun onPaymentMethodSelected(method: String, backToSelect: Boolean) {
        // The method is stored before the view is told, so finishWithResult(true) leaves with the
        // new method already in the session.
        sessionManager.paymentMethodId = method
        changed = true
        view.onMethodChanged(method, true)
        if (backToSelect) view.finishWithResult(true)
    }

    /** Credits pay for rides only while the balance covers the minimum credit. */
    fun onUseCreditsChanged(useCredits: Boolean) {
        // Example: a balance of 10 with a minimum of 15 is refused and shows 5. A balance of 0 is
        // refused even when the minimum is 0. Turning credits off is never refused.
        if (useCredits && (balance <= 0 || balance < minCredits)) {
            view.showInsufficientBalance(minCredits - balance)
            return
        }
        // Only a real change sets the flag, so sending the current value again leaves onBack's
        // result as it was.
        if (sessionManager.isUsingCredits != useCredits) changed = true
        sessionManager.isUsingCredits = useCredits
    }

    companion object {
        /** The payment method "card saved in the app". */
        const val CARD_METHOD = "VD5cfPDBvE"
        const val MAX_CARDS = 5
    }
}
