/*
 * Holds the flag and name text views of one country picker row. Only the three-argument inflate
 * exists, so callers always state a parent and whether to attach. bind then checks textFlag before
 * textName and builds the binding only when both are present.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

/**
 * Binding for country_item: one row of the country picker, the flag beside the name.
 */
public final class CountryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textFlag;

  @NonNull
  public final TextView textName;

  private CountryItemBinding(@NonNull LinearLayout rootView, @NonNull TextView textFlag,
      @NonNull TextView textName) {
    this.rootView = rootView;
    this.textFlag = textFlag;
    this.textName = textName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached even when attachToParent is true, so the addView below is the
    // single place it joins a container; a null parent there throws NullPointerException.
    View root = inflater.inflate(R.layout.country_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountryItemBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the message after the block names the first of textFlag and
    // textName that is absent.
    int id;
    missingId: {
      id = R.id.textFlag;
      TextView textFlag = ViewBindings.findChildViewById(rootView, id);
      if (textFlag == null) {
        break missingId;
      }

      id = R.id.textName;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      // Both text views were found; the cast additionally requires the root to be a LinearLayout.
      return new CountryItemBinding((LinearLayout) rootView, textFlag, textName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
