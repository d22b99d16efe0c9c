/*
 * Holds typed references to the views of the service_item layout, whose root is a CardView. The
 * inflate overloads create the tree and call bind, which finds seven ids beneath the root in a
 * fixed order and constructs the binding only if every one is present. Otherwise it throws a
 * NullPointerException that names the first id it could not find.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

public final class ServiceItemBinding implements ViewBinding {
  /**
   * The cast CardView root that getRoot returns.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatImageView btnPositive;

  @NonNull
  public final TextView serviceDescription;

  @NonNull
  public final AppCompatImageView serviceIcon;

  @NonNull
  public final TextView serviceInstructions;

  @NonNull
  public final TextView serviceName;

  @NonNull
  public final TextView servicePrice;

  @NonNull
  public final LinearLayout serviceValueBox;

  /**
   * Only bind calls this, after all seven views are found.
   */
  private ServiceItemBinding(@NonNull CardView rootView, @NonNull AppCompatImageView btnPositive,
      @NonNull TextView serviceDescription, @NonNull AppCompatImageView serviceIcon,
      @NonNull TextView serviceInstructions, @NonNull TextView serviceName,
      @NonNull TextView servicePrice, @NonNull LinearLayout serviceValueBox) {
    this.rootView = rootView;
    this.btnPositive = btnPositive;
    this.serviceDescription = serviceDescription;
    this.serviceIcon = serviceIcon;
    this.serviceInstructions = serviceInstructions;
    this.serviceName = serviceName;
    this.servicePrice = servicePrice;
    this.serviceValueBox = serviceValueBox;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against the parent for layout params but not attached here, so one
    // addView below controls attachment.
    View root = inflater.inflate(R.layout.service_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceItemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Exiting this block through a break leaves id on the failed lookup; the normal path returns
    // inside it.
    missingId: {
      id = R.id.btnPositive;
      AppCompatImageView btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.service_description;
      TextView serviceDescription = ViewBindings.findChildViewById(rootView, id);
      if (serviceDescription == null) {
        break missingId;
      }

      id = R.id.service_icon;
      AppCompatImageView serviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (serviceIcon == null) {
        break missingId;
      }

      id = R.id.service_instructions;
      TextView serviceInstructions = ViewBindings.findChildViewById(rootView, id);
      if (serviceInstructions == null) {
        break missingId;
      }

      id = R.id.service_name;
      TextView serviceName = ViewBindings.findChildViewById(rootView, id);
      if (serviceName == null) {
        break missingId;
      }

      id = R.id.service_price;
      TextView servicePrice = ViewBindings.findChildViewById(rootView, id);
      if (servicePrice == null) {
        break missingId;
      }

      id = R.id.service_value_box;
      LinearLayout serviceValueBox = ViewBindings.findChildViewById(rootView, id);
      if (serviceValueBox == null) {
        break missingId;
      }

      // Reached only when all lookups succeed; a root that is not a CardView throws
      // ClassCastException here.
      return new ServiceItemBinding((CardView) rootView, btnPositive, serviceDescription,
          serviceIcon, serviceInstructions, serviceName, servicePrice, serviceValueBox);
    }
    // For example, if service_price is missing the message ends with id/service_price.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
