/*
 * Wraps the phone_input layout's TextInputLayout and TextInputEditText in typed fields under a
 * LinearLayout root. The inflate overloads create the tree and pass it to bind, which throws if
 * either view is missing and otherwise returns a complete binding.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galnodor.R;

public final class PhoneInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout phoneInputLayout;

  @NonNull
  public final TextInputEditText phoneInput;

  private PhoneInputBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout phoneInputLayout, @NonNull TextInputEditText phoneInput) {
    this.rootView = rootView;
    this.phoneInputLayout = phoneInputLayout;
    this.phoneInput = phoneInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout's root, which bind casts
    // to LinearLayout.
    View root = inflater.inflate(R.layout.phone_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneInputBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // phoneInputLayout is checked first, so when both views are missing the exception names
    // phoneInputLayout, not phoneInput.
    missingId: {
      id = R.id.phoneInputLayout;
      TextInputLayout phoneInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputLayout == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      // Both lookups succeeded here; the root must be a LinearLayout for the cast to pass.
      return new PhoneInputBinding((LinearLayout) rootView, phoneInputLayout, phoneInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
