/*
 * Holds typed references to the views of the activity_driver_details layout, so callers reach them
 * without repeated id lookups. Both inflate overloads build the view tree and pass its root to
 * bind. bind looks up each required id beneath that root in a fixed order and hands the results to
 * the private constructor, after wrapping the included security-check view in its own binding. If
 * any id is absent, bind throws a NullPointerException naming the first missing id, so a binding
 * that is returned has every field set.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galnodor.R;

public final class DriverDetailsBinding implements ViewBinding {
  /**
   * Holds the root passed to bind after its cast; getRoot returns it, and driverDetailsRootView
   * refers to the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CardView cardView2;

  @NonNull
  public final AppBarLayout driverContainer;

  /**
   * Not looked up by id; bind fills it with the root itself, so it is identical to getRoot().
   */
  @NonNull
  public final ConstraintLayout driverDetailsRootView;

  @NonNull
  public final ImageView expandedClientImageView;

  @NonNull
  public final ConstraintLayout flAvaliation;

  /**
   * Filled from R.id.imageView4 in bind.
   */
  @NonNull
  public final ImageView secondImageView;

  /**
   * Filled from R.id.ivProfile in bind.
   */
  @NonNull
  public final AppCompatImageView profileImage;

  /**
   * Nested binding built over the view with id security_check_layout, giving access to that
   * included layout's own views.
   */
  @NonNull
  public final SecurityCheckLayoutBinding securityCheckLayout;

  /**
   * Filled from R.id.tvAvaliation; each TextView field below maps to its matching tv id in the
   * same way.
   */
  @NonNull
  public final TextView avaliationText;

  @NonNull
  public final TextView avaliationSubtitleText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView rideSubtitleText;

  @NonNull
  public final TextView ridesText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView timeSubtitleText;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; it just stores its
   * arguments, whose names follow the layout ids while the fields use renamed forms.
   */
  private DriverDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBack,
      @NonNull CardView cardView, @NonNull CardView cardView2, @NonNull AppBarLayout driverContainer,
      @NonNull ConstraintLayout driverDetailsRootView, @NonNull ImageView expandedClientImageView,
      @NonNull ConstraintLayout flAvaliation, @NonNull ImageView imageView4,
      @NonNull AppCompatImageView ivProfile, @NonNull SecurityCheckLayoutBinding securityCheckLayout,
      @NonNull TextView tvAvaliation, @NonNull TextView tvAvaliationSubtitle,
      @NonNull TextView tvName, @NonNull TextView tvRideSubtitle, @NonNull TextView tvRides,
      @NonNull TextView tvTime, @NonNull TextView tvTimeSubtitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.cardView = cardView;
    this.cardView2 = cardView2;
    this.driverContainer = driverContainer;
    this.driverDetailsRootView = driverDetailsRootView;
    this.expandedClientImageView = expandedClientImageView;
    this.flAvaliation = flAvaliation;
    this.secondImageView = imageView4;
    this.profileImage = ivProfile;
    this.securityCheckLayout = securityCheckLayout;
    this.avaliationText = tvAvaliation;
    this.avaliationSubtitleText = tvAvaliationSubtitle;
    this.nameText = tvName;
    this.rideSubtitleText = tvRideSubtitle;
    this.ridesText = tvRides;
    this.timeText = tvTime;
    this.timeSubtitleText = tvTimeSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DriverDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DriverDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the parent only supplies
    // layout params; attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_driver_details, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, since addView is called on
      // it directly.
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the root is already in parent when the
    // exception is thrown.
    return bind(root);
  }

  @NonNull
  public static DriverDetailsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The block ends in a return, so control reaches the code after it only through a break, with
    // id holding the lookup that failed.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.card_view2;
      CardView cardView2 = ViewBindings.findChildViewById(rootView, id);
      if (cardView2 == null) {
        break missingId;
      }

      id = R.id.driver_container;
      AppBarLayout driverContainer = ViewBindings.findChildViewById(rootView, id);
      if (driverContainer == null) {
        break missingId;
      }

      // The root is the layout's top view, so it is cast rather than looked up and can never be
      // reported missing; a root of another type throws ClassCastException here.
      ConstraintLayout driverDetailsRootView = (ConstraintLayout) rootView;

      id = R.id.expanded_client_image_view;
      ImageView expandedClientImageView = ViewBindings.findChildViewById(rootView, id);
      if (expandedClientImageView == null) {
        break missingId;
      }

      id = R.id.fl_avaliation;
      ConstraintLayout flAvaliation = ViewBindings.findChildViewById(rootView, id);
      if (flAvaliation == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView secondImageView = ViewBindings.findChildViewById(rootView, id);
      if (secondImageView == null) {
        break missingId;
      }

      id = R.id.ivProfile;
      AppCompatImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.security_check_layout;
      // Fetched as a plain View because the included layout is bound by its own class on the next
      // step.
      View securityCheckLayout = ViewBindings.findChildViewById(rootView, id);
      if (securityCheckLayout == null) {
        break missingId;
      }
      SecurityCheckLayoutBinding binding_securityCheckLayout = SecurityCheckLayoutBinding.bind(securityCheckLayout);

      id = R.id.tvAvaliation;
      TextView avaliationText = ViewBindings.findChildViewById(rootView, id);
      if (avaliationText == null) {
        break missingId;
      }

      id = R.id.tvAvaliationSubtitle;
      TextView avaliationSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (avaliationSubtitleText == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.tvRideSubtitle;
      TextView rideSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (rideSubtitleText == null) {
        break missingId;
      }

      id = R.id.tvRides;
      TextView ridesText = ViewBindings.findChildViewById(rootView, id);
      if (ridesText == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.tvTimeSubtitle;
      TextView timeSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (timeSubtitleText == null) {
        break missingId;
      }

      // Reached only when all 16 child lookups found a view.
      return new DriverDetailsBinding((ConstraintLayout) rootView, btnBack, cardView, cardView2,
          driverContainer, driverDetailsRootView, expandedClientImageView, flAvaliation,
          secondImageView, profileImage, binding_securityCheckLayout, avaliationText,
          avaliationSubtitleText, nameText, rideSubtitleText, ridesText, timeText,
          timeSubtitleText);
    }
    // Turns the numeric id into its resource name; for example, if tvName is absent the message
    // ends with id/tvName.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
