/*
 * Gives one coupon row typed fields for its active-state button and three text views for code,
 * title and validity. inflate parses coupon_item unattached and adds it to the parent only on
 * request. bind checks the four ids in a fixed order and throws on the first one missing, before
 * the private constructor stores them.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

/**
 * Binds R.layout.coupon_item: one coupon row.
 */
public final class CouponItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Button type is enforced when bind assigns the lookup result; a different widget under
   * codebox_button_active throws ClassCastException there.
   */
  @NonNull
  public final Button codeboxButtonActive;

  @NonNull
  public final TextView textCode;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textValidity;

  /**
   * Only bind calls this, after every lookup returned non-null, so all four fields are always set.
   */
  private CouponItemBinding(@NonNull LinearLayout rootView, @NonNull Button codeboxButtonActive, @NonNull TextView textCode, @NonNull TextView textTitle, @NonNull TextView textValidity) {
    this.rootView = rootView;
    this.codeboxButtonActive = codeboxButtonActive;
    this.textCode = textCode;
    this.textTitle = textTitle;
    this.textValidity = textValidity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CouponItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for callers with no container, equal to passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CouponItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.coupon_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; with attachToParent true and parent null this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CouponItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.codebox_button_active;
      Button codeboxButtonActive = ViewBindings.findChildViewById(rootView, id);
      if (codeboxButtonActive == null) {
        break missingId;
      }

      id = R.id.text_code;
      TextView textCode = ViewBindings.findChildViewById(rootView, id);
      if (textCode == null) {
        break missingId;
      }

      // Example: if text_title is absent, the button and text_code are found and id becomes
      // R.id.text_title. The break then skips text_validity entirely, and the error names
      // text_title.
      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.text_validity;
      TextView textValidity = ViewBindings.findChildViewById(rootView, id);
      if (textValidity == null) {
        break missingId;
      }

      return new CouponItemBinding((LinearLayout) rootView, codeboxButtonActive, textCode, textTitle, textValidity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
