/*
 * Holds typed references to the views of the activity_password_recovery layout, rooted at a
 * LinearLayout. The inflate overloads build the tree and pass its root to bind. bind checks 12 ids
 * in a fixed order, binding the included toolbar view through ToolbarBinding, and builds the
 * object only if all are found. Otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galnodor.R;

public final class PasswordRecoveryBinding implements ViewBinding {
  /**
   * The cast root returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from R.id.LoadingBarPasswordRecovery in bind.
   */
  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final CardView btnSendNewPassword;

  /**
   * Filled from R.id.containerLoadingPasswordRecovery.
   */
  @NonNull
  public final RelativeLayout loadingContainer;

  @NonNull
  public final LinearLayout passwordContainer;

  /**
   * Filled from R.id.textView3.
   */
  @NonNull
  public final TextView titleText;

  /**
   * Nested binding over the view with id tool.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Filled from R.id.txtConfirmPassword; the three input fields below map to
   * txtInputConfirmPassword, txtPassword and txtPasswordInput.
   */
  @NonNull
  public final TextInputLayout confirmPasswordLayout;

  @NonNull
  public final TextInputEditText confirmPasswordInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputEditText passwordInput;

  /**
   * Filled from R.id.webReset.
   */
  @NonNull
  public final WebView resetWebView;

  @NonNull
  public final RelativeLayout webViewContainer;

  /**
   * Reachable only through bind, which passes a view for every parameter, so no field is ever
   * null.
   */
  private PasswordRecoveryBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar LoadingBarPasswordRecovery, @NonNull CardView btnSendNewPassword,
      @NonNull RelativeLayout containerLoadingPasswordRecovery,
      @NonNull LinearLayout passwordContainer, @NonNull TextView textView3,
      @NonNull ToolbarBinding tool, @NonNull TextInputLayout txtConfirmPassword,
      @NonNull TextInputEditText txtInputConfirmPassword, @NonNull TextInputLayout txtPassword,
      @NonNull TextInputEditText txtPasswordInput, @NonNull WebView webReset,
      @NonNull RelativeLayout webViewContainer) {
    this.rootView = rootView;
    this.loadingBar = LoadingBarPasswordRecovery;
    this.btnSendNewPassword = btnSendNewPassword;
    this.loadingContainer = containerLoadingPasswordRecovery;
    this.passwordContainer = passwordContainer;
    this.titleText = textView3;
    this.toolbar = tool;
    this.confirmPasswordLayout = txtConfirmPassword;
    this.confirmPasswordInput = txtInputConfirmPassword;
    this.passwordLayout = txtPassword;
    this.passwordInput = txtPasswordInput;
    this.resetWebView = webReset;
    this.webViewContainer = webViewContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordRecoveryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given a container's layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordRecoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only shapes layout params; the root is attached by hand
    // below.
    View root = inflater.inflate(R.layout.activity_password_recovery, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordRecoveryBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The only way past this block is a break, which leaves id set to the failed lookup.
    missingId: {
      id = R.id.LoadingBarPasswordRecovery;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.btnSendNewPassword;
      CardView btnSendNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnSendNewPassword == null) {
        break missingId;
      }

      id = R.id.containerLoadingPasswordRecovery;
      RelativeLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.passwordContainer;
      LinearLayout passwordContainer = ViewBindings.findChildViewById(rootView, id);
      if (passwordContainer == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tool;
      // Fetched as a plain View because ToolbarBinding binds the included layout.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtConfirmPassword;
      TextInputLayout confirmPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordLayout == null) {
        break missingId;
      }

      id = R.id.txtInputConfirmPassword;
      TextInputEditText confirmPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordInput == null) {
        break missingId;
      }

      id = R.id.txtPassword;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.txtPasswordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.webReset;
      WebView resetWebView = ViewBindings.findChildViewById(rootView, id);
      if (resetWebView == null) {
        break missingId;
      }

      id = R.id.webViewContainer;
      RelativeLayout webViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewContainer == null) {
        break missingId;
      }

      // Reached only after all 12 lookups succeed; a root that is not a LinearLayout fails the
      // cast with ClassCastException.
      return new PasswordRecoveryBinding((LinearLayout) rootView, loadingBar, btnSendNewPassword,
          loadingContainer, passwordContainer, titleText, binding_toolbar, confirmPasswordLayout,
          confirmPasswordInput, passwordLayout, passwordInput, resetWebView, webViewContainer);
    }
    // For example, if webReset is absent the name ends with id/webReset and becomes part of the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
