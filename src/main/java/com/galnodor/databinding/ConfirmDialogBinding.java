/*
 * Binds the confirm-dialog layout, whose root is a LinearLayout, and exposes a title, a
 * description, and negative and positive controls. Callers either inflate through the overloads or
 * bind an existing root. bind checks the four children in a fixed order and only then builds the
 * binding with the private constructor, so every public field is non-null once a binding exists.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

public final class ConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView btnNegative;

  @NonNull
  public final AppCompatButton btnPositive;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView title;

  private ConfirmDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView btnNegative, @NonNull AppCompatButton btnPositive,
      @NonNull TextView description, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.description = description;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.confirm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_negative;
      // The declared type fixes the generic return of findChildViewById. A view with this id but
      // an incompatible class throws ClassCastException here instead of yielding null. The
      // negative control is a text view, not a button.
      AppCompatTextView btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      AppCompatButton btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ConfirmDialogBinding((LinearLayout) rootView, btnNegative, btnPositive, description,
          title);
    }
    // If no view was missing, the block returns and this line is never reached. Otherwise id names
    // the first absent view: for example, btn_positive when btn_negative was found but
    // btn_positive was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
