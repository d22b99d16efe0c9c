/*
 * Binds one drivers list: a loading container, a flipper between pages and the drivers recycler.
 * inflate parses fragment_driver_list without attaching it, optionally adds it to parent, and
 * passes the root to bind. bind looks up the three ids in order and throws on the first missing
 * one, so a returned binding always holds all three views.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

/**
 * Binds R.layout.fragment_driver_list: one list of drivers; the flipper holds the list and the empty page (ll_no_drivers).
 */
public final class FragmentDriverListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Plain View, so any widget may serve as the loading container; the fields are final and point
   * into the one hierarchy passed to bind.
   */
  @NonNull
  public final View containerLoading;

  @NonNull
  public final ViewFlipper driversFlipper;

  @NonNull
  public final RecyclerView driversRecycler;

  /**
   * Only bind calls this, once every lookup has succeeded.
   */
  private FragmentDriverListBinding(@NonNull FrameLayout rootView, @NonNull View containerLoading, @NonNull ViewFlipper driversFlipper, @NonNull RecyclerView driversRecycler) {
    this.rootView = rootView;
    this.containerLoading = containerLoading;
    this.driversFlipper = driversFlipper;
    this.driversRecycler = driversRecycler;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriverListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriverListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_driver_list, parent, false);
    if (attachToParent) {
      // parent must be non-null here; a null parent with attachToParent true throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDriverListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.containerLoading;
      View containerLoading = ViewBindings.findChildViewById(rootView, id);
      if (containerLoading == null) {
        break missingId;
      }

      id = R.id.driversFlipper;
      ViewFlipper driversFlipper = ViewBindings.findChildViewById(rootView, id);
      if (driversFlipper == null) {
        break missingId;
      }

      // Example: a layout missing only driversRecycler passes the first two checks and leaves id
      // at R.id.driversRecycler, so the exception names that view.
      id = R.id.driversRecycler;
      RecyclerView driversRecycler = ViewBindings.findChildViewById(rootView, id);
      if (driversRecycler == null) {
        break missingId;
      }

      // The root must be a FrameLayout; another root type throws ClassCastException.
      return new FragmentDriverListBinding((FrameLayout) rootView, containerLoading, driversFlipper, driversRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
