/*
 * Holds five views of the pin_code_confirm layout, including a Lottie animation view and a confirm
 * button, under a CardView root. The inflate overloads create the tree, and bind checks every id
 * before calling the private constructor. A returned binding therefore has all fields set.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.galnodor.R;

public final class PinCodeConfirmBinding implements ViewBinding {
  /**
   * Typed as CardView, so getRoot callers get CardView methods without a cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button buttonConfirm;

  @NonNull
  public final AppCompatTextView footer;

  /**
   * Bound from R.id.lottie_animation; like buttonConfirm, its snake-case id maps to a camel-case
   * field name.
   */
  @NonNull
  public final LottieAnimationView lottieAnimation;

  @NonNull
  public final AppCompatTextView pinCodeText;

  @NonNull
  public final AppCompatTextView title;

  private PinCodeConfirmBinding(@NonNull CardView rootView, @NonNull Button buttonConfirm,
      @NonNull AppCompatTextView footer, @NonNull LottieAnimationView lottieAnimation,
      @NonNull AppCompatTextView pinCodeText, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.buttonConfirm = buttonConfirm;
    this.footer = footer;
    this.lottieAnimation = lottieAnimation;
    this.pinCodeText = pinCodeText;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PinCodeConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, and without a parent the root's own layout_ attributes are not turned
    // into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinCodeConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pin_code_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinCodeConfirmBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The id for each view is assigned just before its lookup, so a break leaves id on the failing
    // view. For example, if only title is missing, four lookups succeed and id is R.id.title.
    missingId: {
      id = R.id.button_confirm;
      Button buttonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirm == null) {
        break missingId;
      }

      id = R.id.footer;
      AppCompatTextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.lottie_animation;
      LottieAnimationView lottieAnimation = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimation == null) {
        break missingId;
      }

      id = R.id.pinCodeText;
      AppCompatTextView pinCodeText = ViewBindings.findChildViewById(rootView, id);
      if (pinCodeText == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached once all five lookups succeed; a root other than a CardView makes the cast throw.
      return new PinCodeConfirmBinding((CardView) rootView, buttonConfirm, footer, lottieAnimation,
          pinCodeText, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
