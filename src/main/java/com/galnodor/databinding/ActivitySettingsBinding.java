/*
 * Gives typed access to the six entries of the activity_settings menu. inflate builds the view
 * tree and passes its root to bind. bind checks the ids in a fixed order, from cvBack to
 * settingsTerms, and builds the binding only if all six are present. Otherwise it throws a
 * NullPointerException naming the first id not found. Callers keep the binding and reach the
 * entries through its final fields.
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

import com.galnodor.R;

/**
 * Binds R.layout.activity_settings: the settings menu.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The entries are typed as plain View, so callers get View methods such as setOnClickListener.
   * Anything more specific needs a cast.
   */
  @NonNull
  public final View cvBack;

  @NonNull
  public final View cvProfile;

  @NonNull
  public final View cvUnitConversion;

  @NonNull
  public final View settingsConfirmationCode;

  @NonNull
  public final View settingsPrivacy;

  @NonNull
  public final View settingsTerms;

  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull View cvBack, @NonNull View cvProfile, @NonNull View cvUnitConversion, @NonNull View settingsConfirmationCode, @NonNull View settingsPrivacy, @NonNull View settingsTerms) {
    this.rootView = rootView;
    this.cvBack = cvBack;
    this.cvProfile = cvProfile;
    this.cvUnitConversion = cvUnitConversion;
    this.settingsConfirmationCode = settingsConfirmationCode;
    this.settingsPrivacy = settingsPrivacy;
    this.settingsTerms = settingsTerms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root is left detached and without parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent while passing false lets layout params match the parent's type without
    // attaching yet.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so a null parent with attachToParent true throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The lookups run in the declared order, so if several ids are absent, the error names only
    // the earliest. For example, if both cvProfile and settingsTerms are missing, the message
    // reports cvProfile.
    missingId: {
      id = R.id.cvBack;
      // Returns null rather than throwing when nothing below rootView has this id, which triggers
      // the break.
      View cvBack = ViewBindings.findChildViewById(rootView, id);
      if (cvBack == null) {
        break missingId;
      }

      id = R.id.cvProfile;
      View cvProfile = ViewBindings.findChildViewById(rootView, id);
      if (cvProfile == null) {
        break missingId;
      }

      id = R.id.cvUnitConversion;
      View cvUnitConversion = ViewBindings.findChildViewById(rootView, id);
      if (cvUnitConversion == null) {
        break missingId;
      }

      id = R.id.settingsConfirmationCode;
      View settingsConfirmationCode = ViewBindings.findChildViewById(rootView, id);
      if (settingsConfirmationCode == null) {
        break missingId;
      }

      id = R.id.settingsPrivacy;
      View settingsPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (settingsPrivacy == null) {
        break missingId;
      }

      id = R.id.settingsTerms;
      View settingsTerms = ViewBindings.findChildViewById(rootView, id);
      if (settingsTerms == null) {
        break missingId;
      }

      // The binding is reached only after all six lookups succeed. The cast requires the layout
      // root to be a LinearLayout.
      return new ActivitySettingsBinding((LinearLayout) rootView, cvBack, cvProfile, cvUnitConversion, settingsConfirmationCode, settingsPrivacy, settingsTerms);
    }
    // After a break, id holds the missing view's id, and getResourceName turns it into a readable
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
