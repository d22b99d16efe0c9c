/*
 * Wraps the type_qr_dialog layout, a ConstraintLayout root with a title TextView, a
 * TextInputLayout and its TextInputEditText. inflate inflates the layout and hands the root to
 * bind. bind resolves the three ids in order and throws at the first one it cannot find. On
 * success, each view is kept in a final field.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galnodor.R;

public final class TypeQrDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputLayout typeQrDialogText;

  @NonNull
  public final TextInputEditText typeQrDialogTextInput;

  @NonNull
  public final TextView typeQrDialogTitle;

  private TypeQrDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputLayout typeQrDialogText,
      @NonNull TextInputEditText typeQrDialogTextInput, @NonNull TextView typeQrDialogTitle) {
    this.rootView = rootView;
    this.typeQrDialogText = typeQrDialogText;
    this.typeQrDialogTextInput = typeQrDialogTextInput;
    this.typeQrDialogTitle = typeQrDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TypeQrDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the view; addView does that when attachToParent is true, so parent
   * must not be null in that case.
   */
  @NonNull
  public static TypeQrDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.type_qr_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TypeQrDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.type_qr_dialog_text;
      TextInputLayout typeQrDialogText = ViewBindings.findChildViewById(rootView, id);
      if (typeQrDialogText == null) {
        break missingId;
      }

      // The edit text is looked up from the root like every other view, not through
      // typeQrDialogText, so it is found wherever it sits below the root.
      id = R.id.type_qr_dialog_text_input;
      TextInputEditText typeQrDialogTextInput = ViewBindings.findChildViewById(rootView, id);
      if (typeQrDialogTextInput == null) {
        break missingId;
      }

      id = R.id.type_qr_dialog_title;
      TextView typeQrDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (typeQrDialogTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all three views are found.
      return new TypeQrDialogBinding((ConstraintLayout) rootView, typeQrDialogText,
          typeQrDialogTextInput, typeQrDialogTitle);
    }
    // If type_qr_dialog_text_input is absent, id holds it here and the message reports that name
    // in "package:id/name" form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
