/*
 * Binds the confirmation_code_page layout's eight child views, mostly AppCompat and Material
 * widgets, to typed fields. The inflate overloads build the tree and hand it to bind, which
 * resolves the ids one by one. bind builds the binding only once all are found, so a missing id
 * ends in an exception instead of a partly filled object.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galnodor.R;

public final class ConfirmationCodePageBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; bind requires it to be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final AppCompatTextView confirmationCodeDescription;

  @NonNull
  public final AppCompatImageView confirmationCodeImage;

  @NonNull
  public final LinearLayoutCompat confirmationCodeSwitchField;

  @NonNull
  public final SwitchMaterial enableConfirmationCodeRide;

  @NonNull
  public final LinearLayoutCompat okPress;

  /**
   * bind reads this one through R.id.page_content, an underscore id, unlike the camel-case ids
   * behind the other fields.
   */
  @NonNull
  public final RelativeLayout pageContent;

  @NonNull
  public final LinearLayoutCompat pageToolbar;

  /**
   * Private; bind is the only caller and passes only views already checked for null.
   */
  private ConfirmationCodePageBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton backButton,
      @NonNull AppCompatTextView confirmationCodeDescription,
      @NonNull AppCompatImageView confirmationCodeImage,
      @NonNull LinearLayoutCompat confirmationCodeSwitchField,
      @NonNull SwitchMaterial enableConfirmationCodeRide,
      @NonNull LinearLayoutCompat okPress, @NonNull RelativeLayout pageContent,
      @NonNull LinearLayoutCompat pageToolbar) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.confirmationCodeDescription = confirmationCodeDescription;
    this.confirmationCodeImage = confirmationCodeImage;
    this.confirmationCodeSwitchField = confirmationCodeSwitchField;
    this.enableConfirmationCodeRide = enableConfirmationCodeRide;
    this.okPress = okPress;
    this.pageContent = pageContent;
    this.pageToolbar = pageToolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmationCodePageBinding inflate(@NonNull LayoutInflater inflater) {
    // Short form for inflating without a parent. The new tree is attached nowhere, and the caller
    // must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfirmationCodePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from returning the parent, which bind would otherwise try to
    // cast to RelativeLayout. Attaching happens in the next step instead.
    View root = inflater.inflate(R.layout.confirmation_code_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmationCodePageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup sets id before it runs, so on a break id names exactly the view that was not
    // found. For example, a layout without okPress leaves id as R.id.okPress, after five
    // successful lookups.
    missingId: {
      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.confirmationCodeDescription;
      AppCompatTextView confirmationCodeDescription = ViewBindings.findChildViewById(rootView, id);
      if (confirmationCodeDescription == null) {
        break missingId;
      }

      id = R.id.confirmationCodeImage;
      AppCompatImageView confirmationCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (confirmationCodeImage == null) {
        break missingId;
      }

      id = R.id.confirmationCodeSwitchField;
      LinearLayoutCompat confirmationCodeSwitchField = ViewBindings.findChildViewById(rootView, id);
      if (confirmationCodeSwitchField == null) {
        break missingId;
      }

      id = R.id.enableConfirmationCodeRide;
      SwitchMaterial enableConfirmationCodeRide = ViewBindings.findChildViewById(rootView, id);
      if (enableConfirmationCodeRide == null) {
        break missingId;
      }

      id = R.id.okPress;
      LinearLayoutCompat okPress = ViewBindings.findChildViewById(rootView, id);
      if (okPress == null) {
        break missingId;
      }

      id = R.id.page_content;
      RelativeLayout pageContent = ViewBindings.findChildViewById(rootView, id);
      if (pageContent == null) {
        break missingId;
      }

      id = R.id.pageToolbar;
      LinearLayoutCompat pageToolbar = ViewBindings.findChildViewById(rootView, id);
      if (pageToolbar == null) {
        break missingId;
      }

      // Only reached when all eight views were found.
      return new ConfirmationCodePageBinding((RelativeLayout) rootView, backButton,
          confirmationCodeDescription, confirmationCodeImage, confirmationCodeSwitchField,
          enableConfirmationCodeRide, okPress, pageContent, pageToolbar);
    }
    // The resolved resource name, not the raw integer, goes into the exception message so the
    // missing view can be identified from a log.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
