/*
 * Binds a favourite route row with one text view for the destination address. With only one view,
 * bind needs no labeled block. It looks up txt_destination_address, throws with its resource name
 * if absent, and otherwise builds the binding.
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
 * Binds R.layout.favorite_address_item: one favourite route row.
 */
public final class FavoriteAddressItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtDestinationAddress;

  private FavoriteAddressItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView txtDestinationAddress) {
    this.rootView = rootView;
    this.txtDestinationAddress = txtDestinationAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * There is no one-argument inflate here, so callers must pass parent and attachToParent; a true
   * flag with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static FavoriteAddressItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.favorite_address_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoriteAddressItemBinding bind(@NonNull View rootView) {
    int id = R.id.txt_destination_address;
    TextView txtDestinationAddress = ViewBindings.findChildViewById(rootView, id);
    if (txtDestinationAddress == null) {
      // Turns the id into its resource name so the message shows which view is missing.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a LinearLayout; another root type throws ClassCastException.
    return new FavoriteAddressItemBinding((LinearLayout) rootView, txtDestinationAddress);
  }
}
