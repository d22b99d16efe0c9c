package com.galnodor.ui.wallet

import com.galnodor.models.Card
import com.parse.ParseObject

interface WalletView {
    fun showErrorDialog(title: Int, description: Int, appName: Int)

    fun showInsufficientBalance(amount: Double)

    fun showNoCardDialog()

    fun onPaymentMethodsLoaded(results: List<ParseObject>, company: String?)

    fun onCardSaveError()

    fun selectPaymentMethod(method: String)

    fun setSaveChecked(status: Boolean)

    fun finishWithResult(change: Boolean)

    fun showCards(cards: MutableList<Card>)

    fun showBalance(balance: Double, minCredits: Double)

    fun onMethodChanged(methodCurrent: String, change: Boolean)
}
