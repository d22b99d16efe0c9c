/*
 * Wraps the home_map layout in an object with one typed field per required child view. Both
 * inflate methods inflate the layout and pass its root to bind. bind finds each child by id in a
 * fixed order and also builds a nested ToolbarBinding for the included toolbar. If every view is
 * present, it builds the object; otherwise it throws at the first missing id. The fields are
 * final, so after bind returns, every reference stays fixed.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galnodor.R;

public final class HomeMapBinding implements ViewBinding {
  /**
   * The layout root is private and reachable only through getRoot. bind requires it to be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewFlipper adsFlipper;

  @NonNull
  public final CardView cardSearchDestiny;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final FloatingActionButton fabFastRace;

  @NonNull
  public final FloatingActionButton focusMyLocation;

  /**
   * This is a nested binding, not a widget. ToolbarBinding.bind builds it from the root view of
   * the include.
   */
  @NonNull
  public final ToolbarBinding includeToolBar;

  @NonNull
  public final RecyclerView listFavorites;

  @NonNull
  public final FloatingActionButton menuBtn;

  @NonNull
  public final FloatingActionButton qrCodeRide;

  @NonNull
  public final LinearLayout qrCodeRideTooltip;

  @NonNull
  public final TextView textDestinoAddress;

  /**
   * The constructor is private, so instances come only from bind, which has already found every
   * argument.
   */
  private HomeMapBinding(@NonNull ConstraintLayout rootView, @NonNull ViewFlipper adsFlipper,
      @NonNull CardView cardSearchDestiny, @NonNull RelativeLayout content,
      @NonNull FloatingActionButton fabFastRace, @NonNull FloatingActionButton focusMyLocation,
      @NonNull ToolbarBinding includeToolBar, @NonNull RecyclerView listFavorites,
      @NonNull FloatingActionButton menuBtn, @NonNull FloatingActionButton qrCodeRide,
      @NonNull LinearLayout qrCodeRideTooltip, @NonNull TextView textDestinoAddress) {
    this.rootView = rootView;
    this.adsFlipper = adsFlipper;
    this.cardSearchDestiny = cardSearchDestiny;
    this.content = content;
    this.fabFastRace = fabFastRace;
    this.focusMyLocation = focusMyLocation;
    this.includeToolBar = includeToolBar;
    this.listFavorites = listFavorites;
    this.menuBtn = menuBtn;
    this.qrCodeRide = qrCodeRide;
    this.qrCodeRideTooltip = qrCodeRideTooltip;
    this.textDestinoAddress = textDestinoAddress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so LayoutInflater drops the root's layout_* attributes. The caller must
   * set layout params when adding the view.
   */
  @NonNull
  public static HomeMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always called with attachToParent false, so parent only supplies layout
   * params. The root is added afterwards if requested. Passing attachToParent true with a null
   * parent fails at addView.
   */
  @NonNull
  public static HomeMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.home_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView. A missing id therefore throws while the root is already in parent.
    return bind(root);
  }

  @NonNull
  public static HomeMapBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each break skips the return and lands on the throw below, with id still holding the failed
    // lookup. For example, if ads_flipper is found but cardSearchDestiny is not, id is
    // R.id.cardSearchDestiny and no later ids are checked.
    missingId: {
      id = R.id.ads_flipper;
      ViewFlipper adsFlipper = ViewBindings.findChildViewById(rootView, id);
      if (adsFlipper == null) {
        break missingId;
      }

      id = R.id.cardSearchDestiny;
      CardView cardSearchDestiny = ViewBindings.findChildViewById(rootView, id);
      if (cardSearchDestiny == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.fabFastRace;
      FloatingActionButton fabFastRace = ViewBindings.findChildViewById(rootView, id);
      if (fabFastRace == null) {
        break missingId;
      }

      id = R.id.focusMyLocation;
      FloatingActionButton focusMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (focusMyLocation == null) {
        break missingId;
      }

      id = R.id.include_tool_bar;
      // The included toolbar is found here as a plain View. Its own child views are resolved by
      // ToolbarBinding.bind, not by this lookup.
      View includeToolBar = ViewBindings.findChildViewById(rootView, id);
      if (includeToolBar == null) {
        break missingId;
      }
      // The toolbar is bound before the remaining lookups, so a failure inside it surfaces before
      // listFavorites and the ids after it are checked.
      ToolbarBinding binding_includeToolBar = ToolbarBinding.bind(includeToolBar);

      id = R.id.listFavorites;
      RecyclerView listFavorites = ViewBindings.findChildViewById(rootView, id);
      if (listFavorites == null) {
        break missingId;
      }

      id = R.id.menuBtn;
      FloatingActionButton menuBtn = ViewBindings.findChildViewById(rootView, id);
      if (menuBtn == null) {
        break missingId;
      }

      id = R.id.qrCodeRide;
      FloatingActionButton qrCodeRide = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeRide == null) {
        break missingId;
      }

      id = R.id.qrCodeRideTooltip;
      LinearLayout qrCodeRideTooltip = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeRideTooltip == null) {
        break missingId;
      }

      id = R.id.textDestinoAddress;
      TextView textDestinoAddress = ViewBindings.findChildViewById(rootView, id);
      if (textDestinoAddress == null) {
        break missingId;
      }

      // The cast is reached only after all eleven lookups succeed. A root of another class then
      // throws ClassCastException rather than the missing-view error.
      return new HomeMapBinding((ConstraintLayout) rootView, adsFlipper, cardSearchDestiny, content,
          fabFastRace, focusMyLocation, binding_includeToolBar, listFavorites, menuBtn, qrCodeRide,
          qrCodeRideTooltip, textDestinoAddress);
    }
    // getResourceName gives the full "package:id/name" form, so the message names the exact
    // missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
