/*
 * Wraps the notification layout, giving typed access to its back, link and coupon buttons, its
 * title, message and info texts, and the image in its card. inflate builds the tree and passes its
 * top view to bind. bind looks up eight ids in order and returns a binding only when all are
 * present; otherwise it throws naming the first id that is missing.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * Binding for notification, the push detail screen.
 */
public final class NotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btBack;

  @NonNull
  public final TextView tvTitle;

  /**
   * imageCard and ivImage are separate fields, both found by id below the root; the binding does
   * not tie one to the other.
   */
  @NonNull
  public final CardView imageCard;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final Button btLink;

  @NonNull
  public final Button btCoupon;

  private NotificationBinding(@NonNull LinearLayout rootView, @NonNull Button btBack, @NonNull TextView tvTitle, @NonNull CardView imageCard, @NonNull ImageView ivImage, @NonNull TextView tvMessage, @NonNull TextView tvInfo, @NonNull Button btLink, @NonNull Button btCoupon) {
    this.rootView = rootView;
    this.btBack = btBack;
    this.tvTitle = tvTitle;
    this.imageCard = imageCard;
    this.ivImage = ivImage;
    this.tvMessage = tvMessage;
    this.tvInfo = tvInfo;
    this.btLink = btLink;
    this.btCoupon = btCoupon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the returned view the layout's own LinearLayout instead of parent;
    // when attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationBinding bind(@NonNull View rootView) {
    // id is set before every lookup, so after a failed check it holds the missing view's id; for
    // example, with ivImage absent the search stops there and tvMessage, tvInfo and the two
    // buttons are never looked up.
    int id;
    missingId: {
      id = R.id.btBack;
      Button btBack = ViewBindings.findChildViewById(rootView, id);
      if (btBack == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.imageCard;
      CardView imageCard = ViewBindings.findChildViewById(rootView, id);
      if (imageCard == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.btLink;
      Button btLink = ViewBindings.findChildViewById(rootView, id);
      if (btLink == null) {
        break missingId;
      }

      id = R.id.btCoupon;
      Button btCoupon = ViewBindings.findChildViewById(rootView, id);
      if (btCoupon == null) {
        break missingId;
      }

      // The cast needs the layout's top view to be a LinearLayout.
      return new NotificationBinding((LinearLayout) rootView, btBack, tvTitle, imageCard, ivImage, tvMessage, tvInfo, btLink, btCoupon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
