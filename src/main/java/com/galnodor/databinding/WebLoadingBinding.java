/*
 * Binds the web-loading layout: a WebView, a loading container with a progress bar, and an
 * included toolbar exposed as its own ToolbarBinding. inflate passes the inflated root to bind.
 * bind finds the container and progress bar, binds the toolbar view through ToolbarBinding.bind,
 * then finds the WebView, and builds the binding once all four steps succeed.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

public final class WebLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout containerLoadingCancel;

  @NonNull
  public final ProgressBar progressBarCancel;

  /**
   * A nested binding rather than a plain view, so toolbar children are reached through tool
   * instead of through fields of this class.
   */
  @NonNull
  public final ToolbarBinding tool;

  @NonNull
  public final WebView webView;

  private WebLoadingBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout containerLoadingCancel, @NonNull ProgressBar progressBarCancel,
      @NonNull ToolbarBinding tool, @NonNull WebView webView) {
    this.rootView = rootView;
    this.containerLoadingCancel = containerLoadingCancel;
    this.progressBarCancel = progressBarCancel;
    this.tool = tool;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.web_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.containerLoadingCancel;
      RelativeLayout containerLoadingCancel = ViewBindings.findChildViewById(rootView, id);
      if (containerLoadingCancel == null) {
        break missingId;
      }

      id = R.id.progressBarCancel;
      ProgressBar progressBarCancel = ViewBindings.findChildViewById(rootView, id);
      if (progressBarCancel == null) {
        break missingId;
      }

      id = R.id.tool;
      // The included layout is fetched as a plain View, and this null check covers only the
      // include's own id. Resolving its children is left to ToolbarBinding.bind on the next step.
      View tool = ViewBindings.findChildViewById(rootView, id);
      if (tool == null) {
        break missingId;
      }
      // Runs before the WebView lookup, so whatever ToolbarBinding.bind does with a bad toolbar
      // happens before webView is checked.
      ToolbarBinding binding_tool = ToolbarBinding.bind(tool);

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new WebLoadingBinding((RelativeLayout) rootView, containerLoadingCancel,
          progressBarCancel, binding_tool, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
