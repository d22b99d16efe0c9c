/*
 * Collects typed references to every view of one inflated ride_history layout. These are the
 * last-ride card and its texts, the list of earlier rides, the flipper that shows one panel at a
 * time, the loading skeleton and the error animation. inflate creates the views from the layout
 * resource and gives the root to bind, which looks up the thirteen children in a fixed order. Only
 * when all are found is the binding built; otherwise the first absent id is turned into its
 * resource name and thrown. The fields are final, so one binding always refers to the same view
 * tree.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.faltenreich.skeletonlayout.SkeletonLayout;

import com.galnodor.R;

/**
 * Binds R.layout.ride_history: the last ride card and map above the paged list of earlier rides, with its empty and error panel.
 */
public final class RideHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as plain View, so any view type in the layout may carry this id, and callers get only
   * View methods from it.
   */
  @NonNull
  public final View btBack;

  /**
   * The animation view is found and kept like any other child; nothing here starts or stops its
   * animation.
   */
  @NonNull
  public final LottieAnimationView connectionErrorAnimation;

  /**
   * A ViewFlipper shows one child at a time, chosen by its displayed index. Which index is which
   * panel follows the order of the children in ride_history.
   */
  @NonNull
  public final ViewFlipper flRecyclerviewFlipper;

  @NonNull
  public final CardView lastRideCardView;

  @NonNull
  public final TextView noRaceAlert;

  @NonNull
  public final TextView previousRidesText;

  @NonNull
  public final RecyclerView rideRecyclerView;

  @NonNull
  public final SkeletonLayout skeletonHistoric;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDriverName;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvTruckKms;

  @NonNull
  public final TextView tvTruckPlate;

  private RideHistoryBinding(@NonNull LinearLayout rootView, @NonNull View btBack, @NonNull LottieAnimationView connectionErrorAnimation, @NonNull ViewFlipper flRecyclerviewFlipper, @NonNull CardView lastRideCardView, @NonNull TextView noRaceAlert, @NonNull TextView previousRidesText, @NonNull RecyclerView rideRecyclerView, @NonNull SkeletonLayout skeletonHistoric, @NonNull TextView tvDate, @NonNull TextView tvDriverName, @NonNull TextView tvStartTime, @NonNull TextView tvTruckKms, @NonNull TextView tvTruckPlate) {
    this.rootView = rootView;
    this.btBack = btBack;
    this.connectionErrorAnimation = connectionErrorAnimation;
    this.flRecyclerviewFlipper = flRecyclerviewFlipper;
    this.lastRideCardView = lastRideCardView;
    this.noRaceAlert = noRaceAlert;
    this.previousRidesText = previousRidesText;
    this.rideRecyclerView = rideRecyclerView;
    this.skeletonHistoric = skeletonHistoric;
    this.tvDate = tvDate;
    this.tvDriverName = tvDriverName;
    this.tvStartTime = tvStartTime;
    this.tvTruckKms = tvTruckKms;
    this.tvTruckPlate = tvTruckPlate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RideHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from one and stays detached until the caller
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RideHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, because attaching would make it return the parent, not the
    // LinearLayout root that bind casts. addView below attaches only when asked.
    View root = inflater.inflate(R.layout.ride_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RideHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btBack;
      // findChildViewById searches the views under rootView, not rootView itself, so an id placed
      // on the root would not match here.
      View btBack = ViewBindings.findChildViewById(rootView, id);
      if (btBack == null) {
        break missingId;
      }

      id = R.id.connectionErrorAnimation;
      LottieAnimationView connectionErrorAnimation = ViewBindings.findChildViewById(rootView, id);
      if (connectionErrorAnimation == null) {
        break missingId;
      }

      id = R.id.flRecyclerviewFlipper;
      ViewFlipper flRecyclerviewFlipper = ViewBindings.findChildViewById(rootView, id);
      if (flRecyclerviewFlipper == null) {
        break missingId;
      }

      id = R.id.lastRideCardView;
      CardView lastRideCardView = ViewBindings.findChildViewById(rootView, id);
      if (lastRideCardView == null) {
        break missingId;
      }

      id = R.id.noRaceAlert;
      TextView noRaceAlert = ViewBindings.findChildViewById(rootView, id);
      if (noRaceAlert == null) {
        break missingId;
      }

      id = R.id.previousRidesText;
      TextView previousRidesText = ViewBindings.findChildViewById(rootView, id);
      if (previousRidesText == null) {
        break missingId;
      }

      id = R.id.rideRecyclerView;
      RecyclerView rideRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (rideRecyclerView == null) {
        break missingId;
      }

      id = R.id.skeletonHistoric;
      SkeletonLayout skeletonHistoric = ViewBindings.findChildViewById(rootView, id);
      if (skeletonHistoric == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDriverName;
      TextView tvDriverName = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverName == null) {
        break missingId;
      }

      id = R.id.tvStartTime;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = R.id.tvTruckKms;
      TextView tvTruckKms = ViewBindings.findChildViewById(rootView, id);
      if (tvTruckKms == null) {
        break missingId;
      }

      id = R.id.tvTruckPlate;
      TextView tvTruckPlate = ViewBindings.findChildViewById(rootView, id);
      if (tvTruckPlate == null) {
        break missingId;
      }

      // Views go to the constructor by position, so a new view needs its lookup, a parameter and a
      // field, all kept in the same order.
      return new RideHistoryBinding((LinearLayout) rootView, btBack, connectionErrorAnimation, flRecyclerviewFlipper, lastRideCardView, noRaceAlert, previousRidesText, rideRecyclerView, skeletonHistoric, tvDate, tvDriverName, tvStartTime, tvTruckKms, tvTruckPlate);
    }
    // Reached only by a break. id then holds the first id not found, and getResourceName makes it
    // readable in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
