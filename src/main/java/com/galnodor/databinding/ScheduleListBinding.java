/*
 * Holds the scheduled-ride list screen's progress bar, list, swipe-to-refresh container and
 * no-requests message, all found once in one inflated schedule_list layout. inflate turns the
 * resource into views and passes the root to bind. bind looks up the four ids in order and returns
 * a binding only when all exist; otherwise it throws naming the first one missing. The root is a
 * FrameLayout, so its children may be stacked over one another.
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
 * Binds R.layout.schedule_list: the list of scheduled rides open for acceptance.
 */
public final class ScheduleListBinding implements ViewBinding {
  /**
   * bind casts the root to FrameLayout, so the binding fails with ClassCastException if the top
   * view of schedule_list is of another type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final RecyclerView rvScheduleRides;

  /**
   * bind finds this container by its own id like the other views, wherever the list sits in the
   * tree.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView textViewNoRequestsAvailable;

  private ScheduleListBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBarLoading, @NonNull RecyclerView rvScheduleRides, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView textViewNoRequestsAvailable) {
    this.rootView = rootView;
    this.progressBarLoading = progressBarLoading;
    this.rvScheduleRides = rvScheduleRides;
    this.swipeRefresh = swipeRefresh;
    this.textViewNoRequestsAvailable = textViewNoRequestsAvailable;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. Attaching through the inflater would return the
    // parent, which bind would then search and cast in place of the new root.
    View root = inflater.inflate(R.layout.schedule_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.progressBarLoading;
      ProgressBar progressBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoading == null) {
        break missingId;
      }

      id = R.id.rvScheduleRides;
      RecyclerView rvScheduleRides = ViewBindings.findChildViewById(rootView, id);
      if (rvScheduleRides == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.textViewNoRequestsAvailable;
      TextView textViewNoRequestsAvailable = ViewBindings.findChildViewById(rootView, id);
      if (textViewNoRequestsAvailable == null) {
        break missingId;
      }

      return new ScheduleListBinding((FrameLayout) rootView, progressBarLoading, rvScheduleRides, swipeRefresh, textViewNoRequestsAvailable);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
