/*
 * Screen contract the wallet presenter drives: balance and methods after loading, restored
 * choices, the card list, error and limit notices, and finishing with whether anything changed.
 */
package com.galnodor.ui.wallet;

import com.galnodor.models.Card;
import com.parse.ParseObject;

import java.util.List;

public interface WalletView {
    void showErrorDialog(int title, int description, int appName);

    /**
     * amount is the shortfall, the minimum credit minus the balance.
     */
    void showInsufficientBalance(double amount);

    void showNoCardDialog();

    void onPaymentMethodsLoaded(List<ParseObject> results, String company);

    void onCardSaveError();

    void selectPaymentMethod(String method);

    void setUseCreditsChecked(boolean status);

    void finishWithResult(boolean change);

    void showCards(List<Card> cards);

    void showBalance(double balance, double minCredits);

    void onMethodChanged(String methodCurrent, boolean change);
}
