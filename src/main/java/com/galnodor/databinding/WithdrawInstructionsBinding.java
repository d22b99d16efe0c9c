/*
 * Holds typed references to the views of the withdraw_instructions layout, rooted at a
 * LinearLayout. The inflate overloads build the tree and pass its root to bind. bind checks six
 * ids in a fixed order and constructs the binding only when all are present. Otherwise it throws a
 * NullPointerException naming the first id it did not find, so a returned binding never has a null
 * field.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.galnodor.R;

public final class WithdrawInstructionsBinding implements ViewBinding {
  /**
   * The cast LinearLayout root that getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBackPress;

  @NonNull
  public final Button btnContinueInstructions;

  @NonNull
  public final TextView labelWithdraw;

  /**
   * Filled from R.id.page_toolbar.
   */
  @NonNull
  public final LinearLayout pageToolbar;

  @NonNull
  public final TextView titleWithdraw;

  /**
   * Filled from R.id.txtInstructions in bind.
   */
  @NonNull
  public final TextInputEditText instructionsInput;

  /**
   * Private, so bind is the only way to build one, and only once every view is found.
   */
  private WithdrawInstructionsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnBackPress, @NonNull Button btnContinueInstructions,
      @NonNull TextView labelWithdraw, @NonNull LinearLayout pageToolbar,
      @NonNull TextView titleWithdraw, @NonNull TextInputEditText txtInstructions) {
    this.rootView = rootView;
    this.btnBackPress = btnBackPress;
    this.btnContinueInstructions = btnContinueInstructions;
    this.labelWithdraw = labelWithdraw;
    this.pageToolbar = pageToolbar;
    this.titleWithdraw = titleWithdraw;
    this.instructionsInput = txtInstructions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WithdrawInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WithdrawInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only shapes layout params; the root is attached by hand
    // on the next lines.
    View root = inflater.inflate(R.layout.withdraw_instructions, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WithdrawInstructionsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Code after this block runs only through a break, with id holding the failed lookup.
    missingId: {
      id = R.id.btnBackPress;
      ImageButton btnBackPress = ViewBindings.findChildViewById(rootView, id);
      if (btnBackPress == null) {
        break missingId;
      }

      id = R.id.btnContinueInstructions;
      Button btnContinueInstructions = ViewBindings.findChildViewById(rootView, id);
      if (btnContinueInstructions == null) {
        break missingId;
      }

      id = R.id.labelWithdraw;
      TextView labelWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (labelWithdraw == null) {
        break missingId;
      }

      id = R.id.page_toolbar;
      LinearLayout pageToolbar = ViewBindings.findChildViewById(rootView, id);
      if (pageToolbar == null) {
        break missingId;
      }

      id = R.id.titleWithdraw;
      TextView titleWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (titleWithdraw == null) {
        break missingId;
      }

      id = R.id.txtInstructions;
      TextInputEditText instructionsInput = ViewBindings.findChildViewById(rootView, id);
      if (instructionsInput == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; a root of another type fails this cast with
      // ClassCastException.
      return new WithdrawInstructionsBinding((LinearLayout) rootView, btnBackPress,
          btnContinueInstructions, labelWithdraw, pageToolbar, titleWithdraw, instructionsInput);
    }
    // For example, if txtInstructions is absent the name ends with id/txtInstructions.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
