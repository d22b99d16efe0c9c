/*
 * Wraps the service_list layout, a LinearLayout root with a single RecyclerView. inflate inflates
 * the layout and passes the root to bind. bind looks up list_services, and it either returns the
 * binding or throws a NullPointerException naming that id.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

public final class ServiceListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listServices;

  private ServiceListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView listServices) {
    this.rootView = rootView;
    this.listServices = listServices;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is attached by addView, never by the inflater, so parent must be non-null when
   * attachToParent is true.
   */
  @NonNull
  public static ServiceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.service_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // With a single lookup, any failure always reports list_services.
    missingId: {
      id = R.id.list_services;
      RecyclerView listServices = ViewBindings.findChildViewById(rootView, id);
      if (listServices == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after the list is found.
      return new ServiceListBinding((LinearLayout) rootView, listServices);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
