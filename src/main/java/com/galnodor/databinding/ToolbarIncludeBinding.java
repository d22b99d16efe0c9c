/*
 * Wraps the include_toolbar layout, whose ConstraintLayout root contains a single included view
 * with id include. bind finds that view, binds it through ToolbarBinding, and exposes the result,
 * or throws a NullPointerException naming the missing id.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

public final class ToolbarIncludeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the view with id include.
   */
  @NonNull
  public final ToolbarBinding toolbarInclude;

  private ToolbarIncludeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToolbarBinding include) {
    this.rootView = rootView;
    this.toolbarInclude = include;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarIncludeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarIncludeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the parent only supplies layout params; attaching is done below
    // when requested, which requires a non-null parent.
    View root = inflater.inflate(R.layout.include_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarIncludeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the missing view.
    int id;
    missingId: {
      // This is the only required id, so it is the only one that can be reported missing.
      id = R.id.include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // The found view is a plain View; ToolbarBinding gives typed access to its children.
      ToolbarBinding binding_toolbarInclude = ToolbarBinding.bind(toolbarInclude);

      // A root that is not a ConstraintLayout throws ClassCastException at this cast.
      return new ToolbarIncludeBinding((ConstraintLayout) rootView, binding_toolbarInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
