/*
 * Holds the centre text button and the two views behind it from one inflated pulse_button layout,
 * so code that animates them can reach all three directly. inflate builds the views and hands the
 * root to bind. bind finds the three ids in turn and, if any is absent, throws naming the first
 * missing one.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

/**
 * Binds pulse_button: the centre button and the two rings that pulse behind it.
 */
public final class PulseButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView button;

  /**
   * Typed only as View, so callers get just the base View methods without a cast.
   */
  @NonNull
  public final View cardView;

  @NonNull
  public final View cardView2;

  private PulseButtonBinding(@NonNull FrameLayout rootView, @NonNull TextView button,
      @NonNull View cardView, @NonNull View cardView2) {
    this.rootView = rootView;
    this.button = button;
    this.cardView = cardView;
    this.cardView2 = cardView2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PulseButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the return value as the new FrameLayout root that bind casts. When asked,
    // addView attaches it afterwards.
    View root = inflater.inflate(R.layout.pulse_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PulseButtonBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id last tried, so after a break it names the missing view for the exception
    // below.
    missingId: {
      id = R.id.button;
      TextView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.cardView;
      View cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.cardView2;
      View cardView2 = ViewBindings.findChildViewById(rootView, id);
      if (cardView2 == null) {
        break missingId;
      }

      return new PulseButtonBinding((FrameLayout) rootView, button, cardView, cardView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
