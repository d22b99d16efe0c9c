/*
 * Binds the call-support card layout and exposes its two buttons as fields. The inflate overloads
 * inflate the layout and pass the root to bind, which finds both buttons before building the
 * binding, so a binding exists only when both are present.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

public final class CallSupportCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnCallSupport;

  @NonNull
  public final Button btnOk;

  private CallSupportCardBinding(@NonNull CardView rootView, @NonNull Button btnCallSupport,
      @NonNull Button btnOk) {
    this.rootView = rootView;
    this.btnCallSupport = btnCallSupport;
    this.btnOk = btnOk;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CallSupportCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallSupportCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below rather than to the inflater, so bind receives the
    // same root either way. A null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.call_support_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallSupportCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_call_support;
      Button btnCallSupport = ViewBindings.findChildViewById(rootView, id);
      if (btnCallSupport == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      return new CallSupportCardBinding((CardView) rootView, btnCallSupport, btnOk);
    }
    // Reached only through a break, with id holding the button that was not found. getResourceName
    // turns that id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
