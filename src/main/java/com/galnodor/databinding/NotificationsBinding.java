/*
 * Holds typed references to the notifications screen's back button, list, empty message and
 * progress bar, all found once inside one inflated notifications layout. inflate builds the views
 * from the layout resource and passes the root to bind. bind looks up the four children in order
 * and either constructs the binding or throws with the name of the first id it cannot find.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galnodor.R;

/**
 * Binding for notifications, the notifications list with its empty message.
 */
public final class NotificationsBinding implements ViewBinding {
  /**
   * Root of the layout, which getRoot hands out as the view to show. bind requires it to be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btBack;

  @NonNull
  public final RecyclerView notificationsList;

  @NonNull
  public final TextView emptyMessage;

  @NonNull
  public final ProgressBar loading;

  private NotificationsBinding(@NonNull LinearLayout rootView, @NonNull Button btBack, @NonNull RecyclerView notificationsList, @NonNull TextView emptyMessage, @NonNull ProgressBar loading) {
    this.rootView = rootView;
    this.btBack = btBack;
    this.notificationsList = notificationsList;
    this.emptyMessage = emptyMessage;
    this.loading = loading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, because attaching would make it return the parent instead of
    // the new root that bind needs. When asked, addView does the attaching afterwards.
    View root = inflater.inflate(R.layout.notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationsBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out with id still holding that view's id, which getResourceName turns
    // into a readable name for the exception.
    missingId: {
      id = R.id.btBack;
      Button btBack = ViewBindings.findChildViewById(rootView, id);
      if (btBack == null) {
        break missingId;
      }

      id = R.id.notificationsList;
      RecyclerView notificationsList = ViewBindings.findChildViewById(rootView, id);
      if (notificationsList == null) {
        break missingId;
      }

      id = R.id.emptyMessage;
      TextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      return new NotificationsBinding((LinearLayout) rootView, btBack, notificationsList, emptyMessage, loading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
