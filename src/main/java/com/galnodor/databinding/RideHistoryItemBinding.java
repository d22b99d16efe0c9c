/*
 * Wraps the ride_history_item layout: a CardView root with four TextViews. inflate inflates the
 * layout and passes the root to bind. bind looks up date, from_address, status and to_address in
 * that order. It throws a NullPointerException naming the first id it cannot find; otherwise it
 * stores all four views in final fields.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

public final class RideHistoryItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView fromAddress;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView toAddress;

  private RideHistoryItemBinding(@NonNull CardView rootView, @NonNull TextView date,
      @NonNull TextView fromAddress, @NonNull TextView status, @NonNull TextView toAddress) {
    this.rootView = rootView;
    this.date = date;
    this.fromAddress = fromAddress;
    this.status = status;
    this.toAddress = toAddress;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RideHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent with attachToParent false applies the parent's layout params without adding
   * the view. This is the form RecyclerView adapters need, because the list adds item views
   * itself.
   */
  @NonNull
  public static RideHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ride_history_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RideHistoryItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // A break leaves id at the failed lookup. For example, a layout missing status but holding
    // to_address still fails on status, since to_address is never checked.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.from_address;
      TextView fromAddress = ViewBindings.findChildViewById(rootView, id);
      if (fromAddress == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.to_address;
      TextView toAddress = ViewBindings.findChildViewById(rootView, id);
      if (toAddress == null) {
        break missingId;
      }

      // The root must be the CardView itself, so this cast fails if the item layout's top element
      // is a different class.
      return new RideHistoryItemBinding((CardView) rootView, date, fromAddress, status, toAddress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
