/*
 * Binds one driver row: a select control, the driver's image, and two text views for name and
 * vehicle. Both inflate overloads end in bind, which searches the ids in declared order. It stops
 * at the first one not found and reports it by resource name. On success it returns a binding
 * whose four fields and root are fixed for its lifetime.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

/**
 * Binds R.layout.driver_item: one driver row.
 */
public final class DriverItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Plain View, so the select control can be any widget in the layout; only View-level calls such
   * as setOnClickListener are available without a cast.
   */
  @NonNull
  public final View buttonSelect;

  @NonNull
  public final ImageView imageDriver;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textVehicle;

  private DriverItemBinding(@NonNull LinearLayout rootView, @NonNull View buttonSelect, @NonNull ImageView imageDriver, @NonNull TextView textName, @NonNull TextView textVehicle) {
    this.rootView = rootView;
    this.buttonSelect = buttonSelect;
    this.imageDriver = imageDriver;
    this.textName = textName;
    this.textVehicle = textVehicle;
  }

  /**
   * The narrowed return type lets callers use the row as a LinearLayout without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DriverItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DriverItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens below, and only when asked.
    View root = inflater.inflate(R.layout.driver_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DriverItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.button_select;
      View buttonSelect = ViewBindings.findChildViewById(rootView, id);
      if (buttonSelect == null) {
        break missingId;
      }

      id = R.id.image_driver;
      ImageView imageDriver = ViewBindings.findChildViewById(rootView, id);
      if (imageDriver == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.text_vehicle;
      TextView textVehicle = ViewBindings.findChildViewById(rootView, id);
      if (textVehicle == null) {
        break missingId;
      }

      // All four lookups succeeded; the root must be a LinearLayout, or the cast throws
      // ClassCastException.
      return new DriverItemBinding((LinearLayout) rootView, buttonSelect, imageDriver, textName, textVehicle);
    }
    // Resolves the failing id to its name so the exception says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
