/*
 * Wraps item_card, a FrameLayout holding a CardView with a type icon and three texts. inflate
 * builds the tree and passes its top view to bind. bind checks the five ids in a fixed order and
 * throws at the first absent one, so a binding only exists when all five views are present. The
 * binding only holds references to views in that one tree.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

/**
 * Binds R.layout.item_card: one saved card.
 */
public final class ItemCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * cvCard is found like the other views, by id below the root, so the icon and texts are fields
   * of the binding as well rather than being reached through cvCard.
   */
  @NonNull
  public final CardView cvCard;

  @NonNull
  public final ImageView ivCardType;

  @NonNull
  public final TextView tvCardLabel;

  @NonNull
  public final TextView tvCardNumber;

  @NonNull
  public final TextView tvCardTitle;

  private ItemCardBinding(@NonNull FrameLayout rootView, @NonNull CardView cvCard, @NonNull ImageView ivCardType, @NonNull TextView tvCardLabel, @NonNull TextView tvCardNumber, @NonNull TextView tvCardTitle) {
    this.rootView = rootView;
    this.cvCard = cvCard;
    this.ivCardType = ivCardType;
    this.tvCardLabel = tvCardLabel;
    this.tvCardNumber = tvCardNumber;
    this.tvCardTitle = tvCardTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the item's own FrameLayout rather than parent; the
    // optional addView then attaches it, and parent must be non-null for that.
    View root = inflater.inflate(R.layout.item_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cv_card;
      CardView cvCard = ViewBindings.findChildViewById(rootView, id);
      if (cvCard == null) {
        break missingId;
      }

      id = R.id.iv_card_type;
      ImageView ivCardType = ViewBindings.findChildViewById(rootView, id);
      if (ivCardType == null) {
        break missingId;
      }

      id = R.id.tv_card_label;
      TextView tvCardLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCardLabel == null) {
        break missingId;
      }

      id = R.id.tv_card_number;
      TextView tvCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvCardNumber == null) {
        break missingId;
      }

      id = R.id.tv_card_title;
      TextView tvCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCardTitle == null) {
        break missingId;
      }

      return new ItemCardBinding((FrameLayout) rootView, cvCard, ivCardType, tvCardLabel, tvCardNumber, tvCardTitle);
    }
    // For a missing tv_card_number, the message ends with the full resource name of that id, in
    // the package:id/tv_card_number form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
