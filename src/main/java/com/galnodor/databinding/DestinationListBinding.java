/*
 * Exposes nine child views of the destination_list layout, among them a RecyclerView and several
 * text and container views, as typed fields. Either inflate overload produces the tree and passes
 * it to bind. bind must find every id before constructing the binding; otherwise it throws, naming
 * the first missing one. The root here is a LinearLayout, which getRoot returns with that narrowed
 * type.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

public final class DestinationListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView dataExpiracao;

  @NonNull
  public final LinearLayout firstRide;

  @NonNull
  public final LinearLayout isLimitedByDestination;

  @NonNull
  public final LinearLayout isLimitedOnePerUser;

  /**
   * Only the RecyclerView itself is held; nothing here sets its adapter or layout manager, so that
   * is left to the code using the binding.
   */
  @NonNull
  public final RecyclerView listDestinations;

  @NonNull
  public final LinearLayout pageToolbar;

  @NonNull
  public final TextView titulo;

  @NonNull
  public final TextView valorText;

  /**
   * Stores the views bind has found; being private, it has no other caller.
   */
  private DestinationListBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull TextView dataExpiracao, @NonNull LinearLayout firstRide,
      @NonNull LinearLayout isLimitedByDestination, @NonNull LinearLayout isLimitedOnePerUser,
      @NonNull RecyclerView listDestinations, @NonNull LinearLayout pageToolbar,
      @NonNull TextView titulo, @NonNull TextView valorText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.dataExpiracao = dataExpiracao;
    this.firstRide = firstRide;
    this.isLimitedByDestination = isLimitedByDestination;
    this.isLimitedOnePerUser = isLimitedOnePerUser;
    this.listDestinations = listDestinations;
    this.pageToolbar = pageToolbar;
    this.titulo = titulo;
    this.valorText = valorText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DestinationListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DestinationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root LinearLayout, which is what
    // bind expects to cast.
    View root = inflater.inflate(R.layout.destination_list, parent, false);
    // Attaches only on request; a true flag with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DestinationListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Order matters only for reporting. With titulo and valorText both absent, seven lookups
    // succeed, titulo's fails and id stays R.id.titulo.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.dataExpiracao;
      TextView dataExpiracao = ViewBindings.findChildViewById(rootView, id);
      if (dataExpiracao == null) {
        break missingId;
      }

      id = R.id.firstRide;
      LinearLayout firstRide = ViewBindings.findChildViewById(rootView, id);
      if (firstRide == null) {
        break missingId;
      }

      id = R.id.isLimitedByDestination;
      LinearLayout isLimitedByDestination = ViewBindings.findChildViewById(rootView, id);
      if (isLimitedByDestination == null) {
        break missingId;
      }

      id = R.id.isLimitedOnePerUser;
      LinearLayout isLimitedOnePerUser = ViewBindings.findChildViewById(rootView, id);
      if (isLimitedOnePerUser == null) {
        break missingId;
      }

      id = R.id.listDestinations;
      RecyclerView listDestinations = ViewBindings.findChildViewById(rootView, id);
      if (listDestinations == null) {
        break missingId;
      }

      id = R.id.pageToolbar;
      LinearLayout pageToolbar = ViewBindings.findChildViewById(rootView, id);
      if (pageToolbar == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      id = R.id.valorText;
      TextView valorText = ViewBindings.findChildViewById(rootView, id);
      if (valorText == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if bind is given a root of another
      // type.
      return new DestinationListBinding((LinearLayout) rootView, backButton, dataExpiracao,
          firstRide, isLimitedByDestination, isLimitedOnePerUser, listDestinations, pageToolbar,
          titulo, valorText);
    }
    // Looks up the name of whichever id caused the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
