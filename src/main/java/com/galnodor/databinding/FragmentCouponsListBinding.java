/*
 * Binds one coupons tab: a loading container, a flipper that switches between pages, the coupon
 * list and the empty message. Both inflate forms defer to bind, which looks up the four ids in
 * order. It throws NullPointerException naming the first absent one. Only a complete set reaches
 * the private constructor, so no field is ever null.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

/**
 * Binds R.layout.fragment_coupons_list: one tab of coupons; the flipper holds the list and the empty page (pageEmptyList).
 */
public final class FragmentCouponsListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Plain View, so the loading container may be any widget or layout; without a cast, callers can
   * only use View methods such as setVisibility on it.
   */
  @NonNull
  public final View containerLoading;

  @NonNull
  public final ViewFlipper couponsFlipper;

  /**
   * Like every other field, it is looked up by id from the root, so the recycler is reachable
   * directly without walking the flipper's children.
   */
  @NonNull
  public final RecyclerView couponsRecycler;

  @NonNull
  public final TextView emptyMessage;

  private FragmentCouponsListBinding(@NonNull FrameLayout rootView, @NonNull View containerLoading, @NonNull ViewFlipper couponsFlipper, @NonNull RecyclerView couponsRecycler, @NonNull TextView emptyMessage) {
    this.rootView = rootView;
    this.containerLoading = containerLoading;
    this.couponsFlipper = couponsFlipper;
    this.couponsRecycler = couponsRecycler;
    this.emptyMessage = emptyMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCouponsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCouponsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only provides layout params here; joining the container happens in
    // the next step and only on request.
    View root = inflater.inflate(R.layout.fragment_coupons_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCouponsListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.containerLoading;
      View containerLoading = ViewBindings.findChildViewById(rootView, id);
      if (containerLoading == null) {
        break missingId;
      }

      id = R.id.couponsFlipper;
      ViewFlipper couponsFlipper = ViewBindings.findChildViewById(rootView, id);
      if (couponsFlipper == null) {
        break missingId;
      }

      id = R.id.couponsRecycler;
      RecyclerView couponsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (couponsRecycler == null) {
        break missingId;
      }

      id = R.id.emptyMessage;
      // Last lookup: if emptyMessage alone is missing, the three earlier views are found, id ends
      // as R.id.emptyMessage, and the exception names it.
      TextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      // Reached only with all four views found; the cast requires the root to be a FrameLayout.
      return new FragmentCouponsListBinding((FrameLayout) rootView, containerLoading, couponsFlipper, couponsRecycler, emptyMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
