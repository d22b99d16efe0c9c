/*
 * Gives the booked rides screen typed access to a loading bar, the rides list, its
 * swipe-to-refresh container and the empty-state text. inflate parses the layout unattached and
 * optionally adds it to parent. bind then finds the four views in order, stops at the first absent
 * one and throws with its name. Otherwise it returns a binding whose fields are fixed.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

/**
 * Binds R.layout.fragment_booked_rides: the list of rides the client booked.
 */
public final class FragmentBookedRidesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final RecyclerView rvBookedRides;

  /**
   * Typed as the androidx SwipeRefreshLayout, so the layout must declare that class for
   * swipeRefresh; the assignment in bind casts to it.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView textViewNoBookedRides;

  /**
   * Private and called only from bind, after all four lookups found a view.
   */
  private FragmentBookedRidesBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBarLoading, @NonNull RecyclerView rvBookedRides, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView textViewNoBookedRides) {
    this.rootView = rootView;
    this.progressBarLoading = progressBarLoading;
    this.rvBookedRides = rvBookedRides;
    this.swipeRefresh = swipeRefresh;
    this.textViewNoBookedRides = textViewNoBookedRides;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookedRidesBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookedRidesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_booked_rides, parent, false);
    // Requires a non-null parent; a null parent with attachToParent true throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookedRidesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.progressBarLoading;
      ProgressBar progressBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoading == null) {
        break missingId;
      }

      id = R.id.rvBookedRides;
      RecyclerView rvBookedRides = ViewBindings.findChildViewById(rootView, id);
      if (rvBookedRides == null) {
        break missingId;
      }

      // Example: with rvBookedRides present but swipeRefresh missing, id becomes R.id.swipeRefresh
      // and the lookup yields null. The break skips textViewNoBookedRides, so the error names
      // swipeRefresh.
      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.textViewNoBookedRides;
      TextView textViewNoBookedRides = ViewBindings.findChildViewById(rootView, id);
      if (textViewNoBookedRides == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new FragmentBookedRidesBinding((FrameLayout) rootView, progressBarLoading, rvBookedRides, swipeRefresh, textViewNoBookedRides);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
