/*
 * Wraps the race_list layout, which has a RelativeLayout root holding a RecyclerView, a TextView
 * and a ProgressBar. inflate hands the inflated root to bind. bind resolves list, no_races and
 * race_loading in that order and throws a NullPointerException naming the first absent one.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

public final class RaceListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView noRaces;

  @NonNull
  public final ProgressBar raceLoading;

  private RaceListBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView list,
      @NonNull TextView noRaces, @NonNull ProgressBar raceLoading) {
    this.rootView = rootView;
    this.list = list;
    this.noRaces = noRaces;
    this.raceLoading = raceLoading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RaceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. The root is added manually afterwards, and
    // only when a non-null parent is supplied with attachToParent true.
    View root = inflater.inflate(R.layout.race_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RaceListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // If list and no_races are found but race_loading is not, id is R.id.race_loading when control
    // leaves the block, and the message names it.
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.no_races;
      TextView noRaces = ViewBindings.findChildViewById(rootView, id);
      if (noRaces == null) {
        break missingId;
      }

      id = R.id.race_loading;
      ProgressBar raceLoading = ViewBindings.findChildViewById(rootView, id);
      if (raceLoading == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout and is reached only when all three
      // children exist.
      return new RaceListBinding((RelativeLayout) rootView, list, noRaces, raceLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
