/*
 * Wraps item_service, a FrameLayout row with a MaterialCardView, three image views, two price
 * containers and several texts. inflate builds the tree with a parent and passes its top view to
 * bind. bind checks eleven ids in a fixed order and throws at the first one missing, naming it, so
 * a binding exists only when all eleven views are present. The fields are references into that one
 * tree; the binding stores nothing else.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galnodor.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Binding for item_service, a row of the service list on the ride request screen.
 */
public final class ItemServiceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView discountText;

  @NonNull
  public final AppCompatImageView icon;

  /**
   * inDrivePriceContainer and normalPriceContainer are always both bound; bind does not pick one,
   * so which one is shown is left to the caller.
   */
  @NonNull
  public final LinearLayout inDrivePriceContainer;

  @NonNull
  public final TextView inDrivePriceText;

  @NonNull
  public final AppCompatImageView infoButton;

  @NonNull
  public final LinearLayout normalPriceContainer;

  @NonNull
  public final TextView otherValue;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final AppCompatImageView removeButton;

  @NonNull
  public final TextView serviceName;

  /**
   * Private, so only bind creates instances; its parameter order matches the single call at the
   * end of bind, and a reorder in one must be made in the other.
   */
  private ItemServiceBinding(@NonNull FrameLayout rootView, @NonNull MaterialCardView cardView, @NonNull TextView discountText, @NonNull AppCompatImageView icon, @NonNull LinearLayout inDrivePriceContainer, @NonNull TextView inDrivePriceText, @NonNull AppCompatImageView infoButton, @NonNull LinearLayout normalPriceContainer, @NonNull TextView otherValue, @NonNull TextView priceText, @NonNull AppCompatImageView removeButton, @NonNull TextView serviceName) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.discountText = discountText;
    this.icon = icon;
    this.inDrivePriceContainer = inDrivePriceContainer;
    this.inDrivePriceText = inDrivePriceText;
    this.infoButton = infoButton;
    this.normalPriceContainer = normalPriceContainer;
    this.otherValue = otherValue;
    this.priceText = priceText;
    this.removeButton = removeButton;
    this.serviceName = serviceName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflate here takes the parent explicitly; passing a parent with attachToParent false
   * gives the row that parent's layout params without adding it to the parent.
   */
  @NonNull
  public static ItemServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the row's own FrameLayout, which bind casts;
    // addView below then needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServiceBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so when a check fails it holds that view's id for the
    // message.
    int id;
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.discountText;
      TextView discountText = ViewBindings.findChildViewById(rootView, id);
      if (discountText == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.inDrivePriceContainer;
      LinearLayout inDrivePriceContainer = ViewBindings.findChildViewById(rootView, id);
      if (inDrivePriceContainer == null) {
        break missingId;
      }

      id = R.id.inDrivePriceText;
      TextView inDrivePriceText = ViewBindings.findChildViewById(rootView, id);
      if (inDrivePriceText == null) {
        break missingId;
      }

      id = R.id.infoButton;
      AppCompatImageView infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.normalPriceContainer;
      LinearLayout normalPriceContainer = ViewBindings.findChildViewById(rootView, id);
      if (normalPriceContainer == null) {
        break missingId;
      }

      id = R.id.otherValue;
      TextView otherValue = ViewBindings.findChildViewById(rootView, id);
      if (otherValue == null) {
        break missingId;
      }

      // Check order decides the report: if priceText and serviceName were both absent, the message
      // names priceText, because the block is left at the first failure.
      id = R.id.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.removeButton;
      AppCompatImageView removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.serviceName;
      TextView serviceName = ViewBindings.findChildViewById(rootView, id);
      if (serviceName == null) {
        break missingId;
      }

      return new ItemServiceBinding((FrameLayout) rootView, cardView, discountText, icon, inDrivePriceContainer, inDrivePriceText, infoButton, normalPriceContainer, otherValue, priceText, removeButton, serviceName);
    }
    // getResourceName gives the full package:id/name form, for example ending in id/removeButton
    // when that view is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
