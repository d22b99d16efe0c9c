/*
 * Wraps one inflated notification_item view tree and keeps typed references to its card, image and
 * three text views, so callers reach them without id lookups. inflate turns the layout resource
 * into views and hands the root to bind. bind finds each child by id and builds the binding, or
 * throws naming the first id it could not find. Views are found once, at construction, and the
 * fields never change, so a binding stays tied to the one view tree it was built from.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galnodor.R;

/**
 * Binding for notification_item, one row of the notifications list.
 */
public final class NotificationItemBinding implements ViewBinding {
  /**
   * Top view of the layout. bind casts the given root to LinearLayout, so a layout whose root has
   * a different type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView notificationCard;

  @NonNull
  public final ImageView notificationImage;

  @NonNull
  public final TextView notificationTitle;

  @NonNull
  public final TextView notificationBody;

  @NonNull
  public final TextView notificationTime;

  private NotificationItemBinding(@NonNull LinearLayout rootView, @NonNull CardView notificationCard, @NonNull ImageView notificationImage, @NonNull TextView notificationTitle, @NonNull TextView notificationBody, @NonNull TextView notificationTime) {
    this.rootView = rootView;
    this.notificationCard = notificationCard;
    this.notificationImage = notificationImage;
    this.notificationTitle = notificationTitle;
    this.notificationBody = notificationBody;
    this.notificationTime = notificationTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from one and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the new root itself. Attaching here would return the
    // parent, and bind would then search the wrong view. The parent is still passed so that its
    // layout params apply to the root.
    View root = inflater.inflate(R.layout.notification_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out leaves id set to the first view
    // that was not found, and the later ids are never tried.
    missingId: {
      id = R.id.notification_card;
      CardView notificationCard = ViewBindings.findChildViewById(rootView, id);
      if (notificationCard == null) {
        break missingId;
      }

      id = R.id.notification_image;
      ImageView notificationImage = ViewBindings.findChildViewById(rootView, id);
      if (notificationImage == null) {
        break missingId;
      }

      id = R.id.notification_title;
      TextView notificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      id = R.id.notification_body;
      TextView notificationBody = ViewBindings.findChildViewById(rootView, id);
      if (notificationBody == null) {
        break missingId;
      }

      id = R.id.notification_time;
      TextView notificationTime = ViewBindings.findChildViewById(rootView, id);
      if (notificationTime == null) {
        break missingId;
      }

      return new NotificationItemBinding((LinearLayout) rootView, notificationCard, notificationImage, notificationTitle, notificationBody, notificationTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
