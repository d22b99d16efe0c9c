/*
 * Maps the reason_dialog layout to typed fields: two TextViews, a RadioGroup and three
 * RadioButtons under a CardView root. The inflate overloads build the tree and pass it to bind.
 * bind must find all six ids before calling the private constructor; otherwise it throws with the
 * name of the first one not found.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

public final class ReasonDialogBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView btnTextCancel;

  @NonNull
  public final TextView btnTextSend;

  /**
   * The group and the three RadioButtons are bound as separate fields. Nothing here links a
   * checked button to a value, so reading the choice is up to the code using the binding.
   */
  @NonNull
  public final RadioGroup radioGroupReasons;

  @NonNull
  public final RadioButton radioReasonOne;

  /**
   * Declared and looked up before radioReasonTwo, in alphabetical rather than numeric order; this
   * only affects which id an error reports.
   */
  @NonNull
  public final RadioButton radioReasonThree;

  @NonNull
  public final RadioButton radioReasonTwo;

  private ReasonDialogBinding(@NonNull CardView rootView, @NonNull TextView btnTextCancel,
      @NonNull TextView btnTextSend, @NonNull RadioGroup radioGroupReasons,
      @NonNull RadioButton radioReasonOne, @NonNull RadioButton radioReasonThree,
      @NonNull RadioButton radioReasonTwo) {
    this.rootView = rootView;
    this.btnTextCancel = btnTextCancel;
    this.btnTextSend = btnTextSend;
    this.radioGroupReasons = radioGroupReasons;
    this.radioReasonOne = radioReasonOne;
    this.radioReasonThree = radioReasonThree;
    this.radioReasonTwo = radioReasonTwo;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReasonDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReasonDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value the CardView root that bind casts.
    View root = inflater.inflate(R.layout.reason_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReasonDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If radioReasonThree and radioReasonTwo are both absent, four lookups succeed and the fifth
    // breaks out, so the message names radioReasonThree.
    missingId: {
      id = R.id.btnTextCancel;
      TextView btnTextCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnTextCancel == null) {
        break missingId;
      }

      id = R.id.btnTextSend;
      TextView btnTextSend = ViewBindings.findChildViewById(rootView, id);
      if (btnTextSend == null) {
        break missingId;
      }

      id = R.id.radioGroupReasons;
      RadioGroup radioGroupReasons = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupReasons == null) {
        break missingId;
      }

      id = R.id.radioReasonOne;
      RadioButton radioReasonOne = ViewBindings.findChildViewById(rootView, id);
      if (radioReasonOne == null) {
        break missingId;
      }

      id = R.id.radioReasonThree;
      RadioButton radioReasonThree = ViewBindings.findChildViewById(rootView, id);
      if (radioReasonThree == null) {
        break missingId;
      }

      id = R.id.radioReasonTwo;
      RadioButton radioReasonTwo = ViewBindings.findChildViewById(rootView, id);
      if (radioReasonTwo == null) {
        break missingId;
      }

      // All six views were found; the root must be a CardView for the cast.
      return new ReasonDialogBinding((CardView) rootView, btnTextCancel, btnTextSend,
          radioGroupReasons, radioReasonOne, radioReasonThree, radioReasonTwo);
    }
    // Converts the failing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
