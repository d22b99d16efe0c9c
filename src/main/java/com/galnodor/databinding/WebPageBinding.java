/*
 * Binds the web-page layout: a WebView, a toolbar LinearLayout with a title text and a back image
 * button, and a loading container. bind resolves all five children in order and returns a binding
 * only if every one is found. The inflate overloads inflate the layout and route through bind.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

public final class WebPageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton backPress;

  @NonNull
  public final RelativeLayout containerLoadingAddCard;

  /**
   * Bound as a plain LinearLayout, unlike the included toolbar in WebLoadingBinding, which gets a
   * nested ToolbarBinding. The title and back button are therefore separate fields here.
   */
  @NonNull
  public final LinearLayout pageToolbar;

  @NonNull
  public final TextView pageToolbarTitle;

  @NonNull
  public final WebView webView;

  private WebPageBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton backPress,
      @NonNull RelativeLayout containerLoadingAddCard, @NonNull LinearLayout pageToolbar,
      @NonNull TextView pageToolbarTitle, @NonNull WebView webView) {
    this.rootView = rootView;
    this.backPress = backPress;
    this.containerLoadingAddCard = containerLoadingAddCard;
    this.pageToolbar = pageToolbar;
    this.pageToolbarTitle = pageToolbarTitle;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params, and addView attaches the root. attachToParent true
    // with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.web_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebPageBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is back_press, containerLoadingAddCard, pageToolbar, pageToolbarTitle, webView.
    // A break leaves id at the first one not found.
    missingId: {
      id = R.id.back_press;
      AppCompatImageButton backPress = ViewBindings.findChildViewById(rootView, id);
      if (backPress == null) {
        break missingId;
      }

      id = R.id.containerLoadingAddCard;
      RelativeLayout containerLoadingAddCard = ViewBindings.findChildViewById(rootView, id);
      if (containerLoadingAddCard == null) {
        break missingId;
      }

      id = R.id.pageToolbar;
      LinearLayout pageToolbar = ViewBindings.findChildViewById(rootView, id);
      if (pageToolbar == null) {
        break missingId;
      }

      id = R.id.pageToolbarTitle;
      TextView pageToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageToolbarTitle == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new WebPageBinding((RelativeLayout) rootView, backPress, containerLoadingAddCard,
          pageToolbar, pageToolbarTitle, webView);
    }
    // getResourceName expands id to its package:type/name form, such as com.galnodor:id/webView
    // when the WebView is absent, and that name becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
