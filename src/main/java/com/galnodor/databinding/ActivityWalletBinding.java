/*
 * Gives typed access to every view of the activity_wallet screen: balance texts, a credits switch,
 * cards for five payment methods with their titles, the saved-card list and three loading
 * placeholders. inflate builds the view tree and passes its root to bind. bind looks up the twenty
 * children in alphabetical field order and constructs the binding only when all exist. Otherwise
 * it throws a NullPointerException naming the first id not found. The binding then holds these
 * references for as long as the screen keeps it.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.faltenreich.skeletonlayout.SkeletonLayout;
import com.google.android.material.switchmaterial.SwitchMaterial;

import com.galnodor.R;

/**
 * Binds R.layout.activity_wallet: balance, credits switch, payment methods and saved cards.
 */
public final class ActivityWalletBinding implements ViewBinding {
  /**
   * The root is a ScrollView, which allows one direct child, so every field below is a deeper
   * descendant. The lookups search all descendants, so they still find them.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * addCardButton, backButton and couponsButton are plain View, so callers can attach click
   * listeners without knowing the widget type.
   */
  @NonNull
  public final View addCardButton;

  @NonNull
  public final View backButton;

  @NonNull
  public final TextView balanceInfo;

  @NonNull
  public final TextView balanceValue;

  /**
   * A RecyclerView shows nothing until a caller gives it a LayoutManager and an adapter; the
   * binding sets neither.
   */
  @NonNull
  public final RecyclerView cardList;

  /**
   * cardsLoading, couponsLoading and methodsLoading are SkeletonLayout containers. Each can cover
   * its children with a placeholder until told to show the real content.
   */
  @NonNull
  public final SkeletonLayout cardsLoading;

  @NonNull
  public final View couponsButton;

  @NonNull
  public final SkeletonLayout couponsLoading;

  /**
   * A Material switch; its checked state is read and written through the usual CompoundButton
   * methods.
   */
  @NonNull
  public final SwitchMaterial creditsSwitch;

  /**
   * Each payment method has a CardView paired with a TextView title field: credit card, debit
   * card, money, pix and voucher.
   */
  @NonNull
  public final CardView methodCreditCard;

  @NonNull
  public final TextView methodCreditCardTitle;

  @NonNull
  public final CardView methodDebitCard;

  @NonNull
  public final TextView methodDebitCardTitle;

  @NonNull
  public final CardView methodMoney;

  @NonNull
  public final TextView methodMoneyTitle;

  @NonNull
  public final CardView methodPix;

  @NonNull
  public final TextView methodPixTitle;

  @NonNull
  public final CardView methodVoucher;

  @NonNull
  public final TextView methodVoucherTitle;

  @NonNull
  public final SkeletonLayout methodsLoading;

  /**
   * The parameters follow the same order as the lookups in bind, so adding a view means changing
   * the field, this constructor and the final call together.
   */
  private ActivityWalletBinding(@NonNull ScrollView rootView, @NonNull View addCardButton, @NonNull View backButton, @NonNull TextView balanceInfo, @NonNull TextView balanceValue, @NonNull RecyclerView cardList, @NonNull SkeletonLayout cardsLoading, @NonNull View couponsButton, @NonNull SkeletonLayout couponsLoading, @NonNull SwitchMaterial creditsSwitch, @NonNull CardView methodCreditCard, @NonNull TextView methodCreditCardTitle, @NonNull CardView methodDebitCard, @NonNull TextView methodDebitCardTitle, @NonNull CardView methodMoney, @NonNull TextView methodMoneyTitle, @NonNull CardView methodPix, @NonNull TextView methodPixTitle, @NonNull CardView methodVoucher, @NonNull TextView methodVoucherTitle, @NonNull SkeletonLayout methodsLoading) {
    this.rootView = rootView;
    this.addCardButton = addCardButton;
    this.backButton = backButton;
    this.balanceInfo = balanceInfo;
    this.balanceValue = balanceValue;
    this.cardList = cardList;
    this.cardsLoading = cardsLoading;
    this.couponsButton = couponsButton;
    this.couponsLoading = couponsLoading;
    this.creditsSwitch = creditsSwitch;
    this.methodCreditCard = methodCreditCard;
    this.methodCreditCardTitle = methodCreditCardTitle;
    this.methodDebitCard = methodDebitCard;
    this.methodDebitCardTitle = methodDebitCardTitle;
    this.methodMoney = methodMoney;
    this.methodMoneyTitle = methodMoneyTitle;
    this.methodPix = methodPix;
    this.methodPixTitle = methodPixTitle;
    this.methodVoucher = methodVoucher;
    this.methodVoucherTitle = methodVoucherTitle;
    this.methodsLoading = methodsLoading;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, leaving the root detached for setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params of its own type; attaching is deferred to the
    // check below.
    View root = inflater.inflate(R.layout.activity_wallet, parent, false);
    if (attachToParent) {
      // This dereferences parent, so attachToParent true with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWalletBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores the id before the search, so the code after the block can name the failure.
    // If methodPix and methodsLoading are both absent, only methodPix is reported, because it is
    // checked first.
    missingId: {
      id = R.id.addCardButton;
      View addCardButton = ViewBindings.findChildViewById(rootView, id);
      if (addCardButton == null) {
        break missingId;
      }

      id = R.id.backButton;
      View backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.balanceInfo;
      // Because the find is typed by its target, a view with this id that is not a TextView throws
      // ClassCastException rather than breaking.
      TextView balanceInfo = ViewBindings.findChildViewById(rootView, id);
      if (balanceInfo == null) {
        break missingId;
      }

      id = R.id.balanceValue;
      TextView balanceValue = ViewBindings.findChildViewById(rootView, id);
      if (balanceValue == null) {
        break missingId;
      }

      id = R.id.cardList;
      // The cardList id must belong to a RecyclerView, or the assignment throws
      // ClassCastException.
      RecyclerView cardList = ViewBindings.findChildViewById(rootView, id);
      if (cardList == null) {
        break missingId;
      }

      id = R.id.cardsLoading;
      SkeletonLayout cardsLoading = ViewBindings.findChildViewById(rootView, id);
      if (cardsLoading == null) {
        break missingId;
      }

      id = R.id.couponsButton;
      View couponsButton = ViewBindings.findChildViewById(rootView, id);
      if (couponsButton == null) {
        break missingId;
      }

      id = R.id.couponsLoading;
      SkeletonLayout couponsLoading = ViewBindings.findChildViewById(rootView, id);
      if (couponsLoading == null) {
        break missingId;
      }

      id = R.id.creditsSwitch;
      // A plain Switch under this id would fail the cast; it must be a SwitchMaterial.
      SwitchMaterial creditsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (creditsSwitch == null) {
        break missingId;
      }

      id = R.id.methodCreditCard;
      // The five method ids must be CardViews, and the five title ids that follow each must be
      // TextViews.
      CardView methodCreditCard = ViewBindings.findChildViewById(rootView, id);
      if (methodCreditCard == null) {
        break missingId;
      }

      id = R.id.methodCreditCardTitle;
      TextView methodCreditCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (methodCreditCardTitle == null) {
        break missingId;
      }

      id = R.id.methodDebitCard;
      CardView methodDebitCard = ViewBindings.findChildViewById(rootView, id);
      if (methodDebitCard == null) {
        break missingId;
      }

      id = R.id.methodDebitCardTitle;
      TextView methodDebitCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (methodDebitCardTitle == null) {
        break missingId;
      }

      id = R.id.methodMoney;
      CardView methodMoney = ViewBindings.findChildViewById(rootView, id);
      if (methodMoney == null) {
        break missingId;
      }

      id = R.id.methodMoneyTitle;
      TextView methodMoneyTitle = ViewBindings.findChildViewById(rootView, id);
      if (methodMoneyTitle == null) {
        break missingId;
      }

      id = R.id.methodPix;
      CardView methodPix = ViewBindings.findChildViewById(rootView, id);
      if (methodPix == null) {
        break missingId;
      }

      id = R.id.methodPixTitle;
      TextView methodPixTitle = ViewBindings.findChildViewById(rootView, id);
      if (methodPixTitle == null) {
        break missingId;
      }

      id = R.id.methodVoucher;
      CardView methodVoucher = ViewBindings.findChildViewById(rootView, id);
      if (methodVoucher == null) {
        break missingId;
      }

      id = R.id.methodVoucherTitle;
      TextView methodVoucherTitle = ViewBindings.findChildViewById(rootView, id);
      if (methodVoucherTitle == null) {
        break missingId;
      }

      id = R.id.methodsLoading;
      SkeletonLayout methodsLoading = ViewBindings.findChildViewById(rootView, id);
      if (methodsLoading == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeed. The cast requires the layout's root to be a
      // ScrollView, or ClassCastException is thrown.
      return new ActivityWalletBinding((ScrollView) rootView, addCardButton, backButton, balanceInfo, balanceValue, cardList, cardsLoading, couponsButton, couponsLoading, creditsSwitch, methodCreditCard, methodCreditCardTitle, methodDebitCard, methodDebitCardTitle, methodMoney, methodMoneyTitle, methodPix, methodPixTitle, methodVoucher, methodVoucherTitle, methodsLoading);
    }
    // After a break, id is the failing id, and getResourceName turns it into a readable name such
    // as the one for R.id.cardList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
