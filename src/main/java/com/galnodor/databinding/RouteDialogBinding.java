/*
 * Binds the route dialog layout, a RelativeLayout showing origin, first, second and last waypoint
 * labels and addresses, an address container, a title, and negative and positive buttons. bind
 * looks up all twelve children in field order and returns a binding only if every one is found.
 * The inflate overloads inflate the layout and then call bind.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

public final class RouteDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Field names mirror the layout ids exactly, including capitalisation, so FirstWaypointTitle and
   * SecondWaypointText start upper-case while the rest do not. Label fields are AppCompatTextView,
   * while the address fields are plain TextView.
   */
  @NonNull
  public final AppCompatTextView FirstWaypointTitle;

  @NonNull
  public final AppCompatTextView SecondWaypointText;

  /**
   * Required by bind like the text views, so dropping it from the layout makes bind throw.
   */
  @NonNull
  public final LinearLayoutCompat addressContainer;

  /**
   * btn_negative and btn_positive are the same ids used by the confirm dialog, but here both are
   * typed Button rather than AppCompatTextView and AppCompatButton. Each binding casts to its own
   * declared type.
   */
  @NonNull
  public final Button btnNegative;

  @NonNull
  public final Button btnPositive;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView firstWaypointAddressText;

  @NonNull
  public final TextView lastWaypointAddressText;

  @NonNull
  public final AppCompatTextView lastWaypointText;

  @NonNull
  public final TextView originAddressText;

  @NonNull
  public final AppCompatTextView originTitle;

  @NonNull
  public final TextView secondWaypointAddressText;

  private RouteDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView FirstWaypointTitle, @NonNull AppCompatTextView SecondWaypointText,
      @NonNull LinearLayoutCompat addressContainer, @NonNull Button btnNegative,
      @NonNull Button btnPositive, @NonNull TextView dialogTitle,
      @NonNull TextView firstWaypointAddressText, @NonNull TextView lastWaypointAddressText,
      @NonNull AppCompatTextView lastWaypointText, @NonNull TextView originAddressText,
      @NonNull AppCompatTextView originTitle, @NonNull TextView secondWaypointAddressText) {
    this.rootView = rootView;
    this.FirstWaypointTitle = FirstWaypointTitle;
    this.SecondWaypointText = SecondWaypointText;
    this.addressContainer = addressContainer;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.dialogTitle = dialogTitle;
    this.firstWaypointAddressText = firstWaypointAddressText;
    this.lastWaypointAddressText = lastWaypointAddressText;
    this.lastWaypointText = lastWaypointText;
    this.originAddressText = originAddressText;
    this.originTitle = originTitle;
    this.secondWaypointAddressText = secondWaypointAddressText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attaching, so the caller places the returned
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflate without attaching, then attach explicitly, so the same root reaches bind in both
    // cases. A null parent with attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.route_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteDialogBinding bind(@NonNull View rootView) {
    int id;
    // A break exits with id naming the lookup that failed. For a layout missing both originTitle
    // and dialog_title, dialog_title is reported because it is looked up first.
    missingId: {
      id = R.id.FirstWaypointTitle;
      AppCompatTextView FirstWaypointTitle = ViewBindings.findChildViewById(rootView, id);
      if (FirstWaypointTitle == null) {
        break missingId;
      }

      id = R.id.SecondWaypointText;
      AppCompatTextView SecondWaypointText = ViewBindings.findChildViewById(rootView, id);
      if (SecondWaypointText == null) {
        break missingId;
      }

      id = R.id.addressContainer;
      LinearLayoutCompat addressContainer = ViewBindings.findChildViewById(rootView, id);
      if (addressContainer == null) {
        break missingId;
      }

      id = R.id.btn_negative;
      Button btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      Button btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.firstWaypointAddressText;
      TextView firstWaypointAddressText = ViewBindings.findChildViewById(rootView, id);
      if (firstWaypointAddressText == null) {
        break missingId;
      }

      id = R.id.lastWaypointAddressText;
      TextView lastWaypointAddressText = ViewBindings.findChildViewById(rootView, id);
      if (lastWaypointAddressText == null) {
        break missingId;
      }

      id = R.id.lastWaypointText;
      AppCompatTextView lastWaypointText = ViewBindings.findChildViewById(rootView, id);
      if (lastWaypointText == null) {
        break missingId;
      }

      id = R.id.originAddressText;
      TextView originAddressText = ViewBindings.findChildViewById(rootView, id);
      if (originAddressText == null) {
        break missingId;
      }

      id = R.id.originTitle;
      AppCompatTextView originTitle = ViewBindings.findChildViewById(rootView, id);
      if (originTitle == null) {
        break missingId;
      }

      id = R.id.secondWaypointAddressText;
      TextView secondWaypointAddressText = ViewBindings.findChildViewById(rootView, id);
      if (secondWaypointAddressText == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, after all children
      // were found.
      return new RouteDialogBinding((RelativeLayout) rootView, FirstWaypointTitle,
          SecondWaypointText, addressContainer, btnNegative, btnPositive, dialogTitle,
          firstWaypointAddressText, lastWaypointAddressText, lastWaypointText, originAddressText,
          originTitle, secondWaypointAddressText);
    }
    // Example message: "Missing required view with ID: com.galnodor:id/originTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
