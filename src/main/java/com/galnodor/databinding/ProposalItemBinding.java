/*
 * Gives typed access to one price proposal row: driver photo, name and rating, car model and
 * plate, price, rounds, trip info, accept and refuse buttons, and a progress bar. Only the
 * three-argument inflate exists, so callers always supply the parent and decide whether to attach.
 * bind looks up all eleven children by id in alphabetical order and builds the binding only when
 * every one is present. The first absent view stops the search and is named in the thrown
 * exception.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galnodor.R;

/**
 * Binding for proposal_item, a driver's price proposal in the proposal list.
 */
public final class ProposalItemBinding implements ViewBinding {
  /**
   * The row's top view, which bind casts to LinearLayout. If proposal_item has a different root
   * type, bind ends in ClassCastException rather than the missing-view error.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final TextView carModel;

  @NonNull
  public final TextView carPlate;

  @NonNull
  public final AppCompatImageView driverImage;

  @NonNull
  public final TextView driverName;

  @NonNull
  public final TextView price;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView rating;

  @NonNull
  public final Button refuseButton;

  @NonNull
  public final TextView rounds;

  @NonNull
  public final TextView tripInfo;

  private ProposalItemBinding(@NonNull LinearLayout rootView, @NonNull Button acceptButton, @NonNull TextView carModel, @NonNull TextView carPlate, @NonNull AppCompatImageView driverImage, @NonNull TextView driverName, @NonNull TextView price, @NonNull ProgressBar progressBar, @NonNull TextView rating, @NonNull Button refuseButton, @NonNull TextView rounds, @NonNull TextView tripInfo) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.carModel = carModel;
    this.carPlate = carPlate;
    this.driverImage = driverImage;
    this.driverName = driverName;
    this.price = price;
    this.progressBar = progressBar;
    this.rating = rating;
    this.refuseButton = refuseButton;
    this.rounds = rounds;
    this.tripInfo = tripInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProposalItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets its layout params size the row, while attach false keeps the return
    // value as the row itself, which bind needs. Attaching is done by hand afterwards.
    View root = inflater.inflate(R.layout.proposal_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProposalItemBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes id before it searches, so a break leaves id naming the first absent
    // view. With all eleven found, the block returns and the throw below is never reached.
    missingId: {
      id = R.id.acceptButton;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.carModel;
      TextView carModel = ViewBindings.findChildViewById(rootView, id);
      if (carModel == null) {
        break missingId;
      }

      id = R.id.carPlate;
      TextView carPlate = ViewBindings.findChildViewById(rootView, id);
      if (carPlate == null) {
        break missingId;
      }

      id = R.id.driverImage;
      AppCompatImageView driverImage = ViewBindings.findChildViewById(rootView, id);
      if (driverImage == null) {
        break missingId;
      }

      id = R.id.driverName;
      TextView driverName = ViewBindings.findChildViewById(rootView, id);
      if (driverName == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rating;
      TextView rating = ViewBindings.findChildViewById(rootView, id);
      if (rating == null) {
        break missingId;
      }

      id = R.id.refuseButton;
      Button refuseButton = ViewBindings.findChildViewById(rootView, id);
      if (refuseButton == null) {
        break missingId;
      }

      id = R.id.rounds;
      TextView rounds = ViewBindings.findChildViewById(rootView, id);
      if (rounds == null) {
        break missingId;
      }

      id = R.id.tripInfo;
      TextView tripInfo = ViewBindings.findChildViewById(rootView, id);
      if (tripInfo == null) {
        break missingId;
      }

      // The constructor takes the views by position, so adding a view means adding it to the
      // lookups, to this call and to the constructor in the same order.
      return new ProposalItemBinding((LinearLayout) rootView, acceptButton, carModel, carPlate, driverImage, driverName, price, progressBar, rating, refuseButton, rounds, tripInfo);
    }
    // getResourceName gives the package-qualified name of the id, so the message names the view
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
