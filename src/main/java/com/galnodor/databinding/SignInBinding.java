/*
 * Gives typed access to the views of the sign_in layout, either by inflating it or by binding to a
 * view that is already inflated. Both inflate overloads end in bind, which looks up 25 child views
 * by resource ID in a fixed order and stops at the first one missing. The result holds a
 * RelativeLayout root and one final, non-null field per child. Callers read these fields directly,
 * so the whole lookup cost is paid once, when the binding is created.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galnodor.R;

/**
 * Only bind can create an instance, because the constructor is private, so every instance has
 * already passed all the lookups.
 */
public final class SignInBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout, which matches the cast in bind; a layout with a different root type
   * fails there.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The field name starts with a lowercase letter, while the constructor parameter and the
   * resource ID keep the capitalized LoadingBarSignIn.
   */
  @NonNull
  public final ProgressBar loadingBarSignIn;

  @NonNull
  public final MaterialCardView boxPhoneCode;

  @NonNull
  public final CardView btnHelpWhatsApp;

  @NonNull
  public final CardView btnLogin;

  @NonNull
  public final RelativeLayout containerLoadingSignIn;

  @NonNull
  public final AppCompatTextView countrySelected;

  @NonNull
  public final RelativeLayout facebookContainer;

  @NonNull
  public final TextView forgetPassword;

  @NonNull
  public final ImageView iconWhatsapp;

  @NonNull
  public final LinearLayout layoutCpf;

  @NonNull
  public final LinearLayout layoutPhone;

  @NonNull
  public final CardView loginCPF;

  @NonNull
  public final CardView loginFacebook;

  @NonNull
  public final CardView loginPhone;

  @NonNull
  public final LinearLayoutCompat phoneCodeContainer;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textViewHelp;

  @NonNull
  public final TextView tvText;

  /**
   * txtCpf and txtCpfInput, like the password and phone pairs, are looked up on their own from the
   * root; bind does not check that an input sits inside its layout.
   */
  @NonNull
  public final TextInputLayout txtCpf;

  @NonNull
  public final TextInputEditText txtCpfInput;

  @NonNull
  public final TextInputLayout txtPassword;

  @NonNull
  public final TextInputEditText txtPasswordInput;

  @NonNull
  public final TextInputLayout txtPhone;

  @NonNull
  public final TextInputEditText txtPhoneInput;

  /**
   * Only copies the views that bind has already found; no lookup or check happens here.
   */
  private SignInBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar LoadingBarSignIn,
      @NonNull MaterialCardView boxPhoneCode, @NonNull CardView btnHelpWhatsApp,
      @NonNull CardView btnLogin, @NonNull RelativeLayout containerLoadingSignIn,
      @NonNull AppCompatTextView countrySelected, @NonNull RelativeLayout facebookContainer,
      @NonNull TextView forgetPassword, @NonNull ImageView iconWhatsapp,
      @NonNull LinearLayout layoutCpf, @NonNull LinearLayout layoutPhone,
      @NonNull CardView loginCPF, @NonNull CardView loginFacebook, @NonNull CardView loginPhone,
      @NonNull LinearLayoutCompat phoneCodeContainer, @NonNull TextView textView,
      @NonNull TextView textView2, @NonNull TextView textViewHelp, @NonNull TextView tvText,
      @NonNull TextInputLayout txtCpf, @NonNull TextInputEditText txtCpfInput,
      @NonNull TextInputLayout txtPassword, @NonNull TextInputEditText txtPasswordInput,
      @NonNull TextInputLayout txtPhone, @NonNull TextInputEditText txtPhoneInput) {
    this.rootView = rootView;
    // The parameter LoadingBarSignIn is copied into the lowercase field loadingBarSignIn, so a
    // rename has to keep the two in step.
    this.loadingBarSignIn = LoadingBarSignIn;
    this.boxPhoneCode = boxPhoneCode;
    this.btnHelpWhatsApp = btnHelpWhatsApp;
    this.btnLogin = btnLogin;
    this.containerLoadingSignIn = containerLoadingSignIn;
    this.countrySelected = countrySelected;
    this.facebookContainer = facebookContainer;
    this.forgetPassword = forgetPassword;
    this.iconWhatsapp = iconWhatsapp;
    this.layoutCpf = layoutCpf;
    this.layoutPhone = layoutPhone;
    this.loginCPF = loginCPF;
    this.loginFacebook = loginFacebook;
    this.loginPhone = loginPhone;
    this.phoneCodeContainer = phoneCodeContainer;
    this.textView = textView;
    this.textView2 = textView2;
    this.textViewHelp = textViewHelp;
    this.tvText = tvText;
    this.txtCpf = txtCpf;
    this.txtCpfInput = txtCpfInput;
    this.txtPassword = txtPassword;
    this.txtPasswordInput = txtPasswordInput;
    this.txtPhone = txtPhone;
    this.txtPhoneInput = txtPhoneInput;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attach, so the root has no parent layout params until the caller
   * adds it somewhere.
   */
  @NonNull
  public static SignInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false; the parent only supplies layout params, and adding
    // the view is done by hand on the next lines.
    View root = inflater.inflate(R.layout.sign_in, parent, false);
    // If attachToParent is true, the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding after the optional addView means the lookups run on the same view tree whether or
    // not it was attached.
    return bind(root);
  }

  @NonNull
  public static SignInBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // A break from this labeled block skips the constructor call and falls through to the error
    // lines, with id left on the view that was not found.
    missingId: {
      // Assigning id before each lookup is what lets the error path name the missing view; if
      // these steps are reordered, a layout missing several views reports a different one first.
      id = R.id.LoadingBarSignIn;
      ProgressBar loadingBarSignIn = ViewBindings.findChildViewById(rootView, id);
      if (loadingBarSignIn == null) {
        break missingId;
      }

      id = R.id.box_phone_code;
      MaterialCardView boxPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (boxPhoneCode == null) {
        break missingId;
      }

      id = R.id.btnHelpWhatsApp;
      CardView btnHelpWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpWhatsApp == null) {
        break missingId;
      }

      id = R.id.btn_login;
      CardView btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.containerLoadingSignIn;
      RelativeLayout containerLoadingSignIn = ViewBindings.findChildViewById(rootView, id);
      if (containerLoadingSignIn == null) {
        break missingId;
      }

      id = R.id.countrySelected;
      AppCompatTextView countrySelected = ViewBindings.findChildViewById(rootView, id);
      if (countrySelected == null) {
        break missingId;
      }

      id = R.id.facebook_container;
      RelativeLayout facebookContainer = ViewBindings.findChildViewById(rootView, id);
      if (facebookContainer == null) {
        break missingId;
      }

      id = R.id.forget_password;
      TextView forgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgetPassword == null) {
        break missingId;
      }

      id = R.id.icon_whatsapp;
      ImageView iconWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (iconWhatsapp == null) {
        break missingId;
      }

      id = R.id.layout_cpf;
      LinearLayout layoutCpf = ViewBindings.findChildViewById(rootView, id);
      if (layoutCpf == null) {
        break missingId;
      }

      id = R.id.layout_phone;
      LinearLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhone == null) {
        break missingId;
      }

      id = R.id.login_CPF;
      CardView loginCPF = ViewBindings.findChildViewById(rootView, id);
      if (loginCPF == null) {
        break missingId;
      }

      id = R.id.login_facebook;
      CardView loginFacebook = ViewBindings.findChildViewById(rootView, id);
      if (loginFacebook == null) {
        break missingId;
      }

      id = R.id.login_phone;
      CardView loginPhone = ViewBindings.findChildViewById(rootView, id);
      if (loginPhone == null) {
        break missingId;
      }

      id = R.id.phone_code_container;
      LinearLayoutCompat phoneCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (phoneCodeContainer == null) {
        break missingId;
      }

      // The lookups for textView and textView2 use these IDs exactly as written, so a rename in
      // the layout has to be matched here and in the field names.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.text_view_help;
      TextView textViewHelp = ViewBindings.findChildViewById(rootView, id);
      if (textViewHelp == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.txtCpf;
      TextInputLayout txtCpf = ViewBindings.findChildViewById(rootView, id);
      if (txtCpf == null) {
        break missingId;
      }

      id = R.id.txtCpf_input;
      TextInputEditText txtCpfInput = ViewBindings.findChildViewById(rootView, id);
      if (txtCpfInput == null) {
        break missingId;
      }

      id = R.id.txtPassword;
      TextInputLayout txtPassword = ViewBindings.findChildViewById(rootView, id);
      if (txtPassword == null) {
        break missingId;
      }

      id = R.id.txtPassword_input;
      TextInputEditText txtPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (txtPasswordInput == null) {
        break missingId;
      }

      id = R.id.txtPhone;
      TextInputLayout txtPhone = ViewBindings.findChildViewById(rootView, id);
      if (txtPhone == null) {
        break missingId;
      }

      id = R.id.txtPhone_input;
      TextInputEditText txtPhoneInput = ViewBindings.findChildViewById(rootView, id);
      if (txtPhoneInput == null) {
        break missingId;
      }

      // Reached only when all 25 lookups have returned views; the cast to RelativeLayout then
      // throws ClassCastException if the layout's root is of another type.
      return new SignInBinding((RelativeLayout) rootView, loadingBarSignIn, boxPhoneCode,
          btnHelpWhatsApp, btnLogin, containerLoadingSignIn, countrySelected, facebookContainer,
          forgetPassword, iconWhatsapp, layoutCpf, layoutPhone, loginCPF, loginFacebook, loginPhone,
          phoneCodeContainer, textView, textView2, textViewHelp, tvText, txtCpf, txtCpfInput,
          txtPassword, txtPasswordInput, txtPhone, txtPhoneInput);
    }
    // Resolves the integer ID to its full resource name, so the message names the view and not
    // just a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException with that name, so a missing view shows up when the binding is
    // created, not later when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
