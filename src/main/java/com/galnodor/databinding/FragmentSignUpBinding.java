/*
 * Turns the sign-up layout into one object that holds typed references to its form views, so
 * callers reach each field without doing their own lookups. Callers either use inflate, which
 * builds the view tree and hands its top view to bind, or call bind directly on a tree that is
 * already inflated. bind looks up every id in a fixed order, stops at the first one that is absent
 * and throws with that id's resource name. Only when all twenty-five views are found does it call
 * the private constructor. The instance only stores references into that one tree and keeps no
 * other state.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galnodor.R;

/**
 * Binding for fragment_sign_up, the registration form. Its root is a RelativeLayout; every view
 * below is required.
 */
public final class FragmentSignUpBinding implements ViewBinding {
  /**
   * The top view of the layout, kept private and handed out through getRoot; bind casts it to
   * RelativeLayout, so the layout's top element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is final and assigned once by the constructor, so a binding always points at
   * the views of the tree it was built from; a tree inflated again needs a new binding.
   */
  @NonNull
  public final AutoCompleteTextView autocompleteCity;

  @NonNull
  public final AutoCompleteTextView autocompleteGender;

  @NonNull
  public final Button buttonSignUp;

  @NonNull
  public final CheckBox checkboxTerms;

  @NonNull
  public final RelativeLayout containerLoadingSingUp;

  @NonNull
  public final TextInputEditText fieldBirthDay;

  @NonNull
  public final TextInputEditText fieldEmail;

  @NonNull
  public final TextInputEditText fieldFirstName;

  @NonNull
  public final TextInputEditText fieldLastName;

  @NonNull
  public final TextInputEditText fieldPass;

  @NonNull
  public final TextInputEditText fieldPassConfirm;

  @NonNull
  public final TextInputEditText fieldPhone;

  @NonNull
  public final TextInputEditText fieldPhoneCode;

  @NonNull
  public final TextInputEditText fieldReferrer;

  @NonNull
  public final TextInputLayout layoutFirstName;

  @NonNull
  public final TextInputLayout layoutPass;

  @NonNull
  public final TextInputLayout layoutPassConfirm;

  @NonNull
  public final TextInputLayout layoutPhone;

  @NonNull
  public final TextInputLayout txtCpf;

  @NonNull
  public final TextInputLayout txtDate;

  @NonNull
  public final TextInputLayout txtEmail;

  @NonNull
  public final TextInputLayout txtLayoutCity;

  @NonNull
  public final TextInputLayout txtLayoutGenders;

  @NonNull
  public final TextInputLayout txtMotherName;

  @NonNull
  public final TextInputLayout txtReferrer;

  /**
   * Private, so a binding only comes from bind, which has already checked that none of these
   * arguments is null; the parameter order must match the single call at the end of bind.
   */
  private FragmentSignUpBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoCompleteTextView autocompleteCity,
      @NonNull AutoCompleteTextView autocompleteGender,
      @NonNull Button buttonSignUp,
      @NonNull CheckBox checkboxTerms,
      @NonNull RelativeLayout containerLoadingSingUp,
      @NonNull TextInputEditText fieldBirthDay,
      @NonNull TextInputEditText fieldEmail,
      @NonNull TextInputEditText fieldFirstName,
      @NonNull TextInputEditText fieldLastName,
      @NonNull TextInputEditText fieldPass,
      @NonNull TextInputEditText fieldPassConfirm,
      @NonNull TextInputEditText fieldPhone,
      @NonNull TextInputEditText fieldPhoneCode,
      @NonNull TextInputEditText fieldReferrer,
      @NonNull TextInputLayout layoutFirstName,
      @NonNull TextInputLayout layoutPass,
      @NonNull TextInputLayout layoutPassConfirm,
      @NonNull TextInputLayout layoutPhone,
      @NonNull TextInputLayout txtCpf,
      @NonNull TextInputLayout txtDate,
      @NonNull TextInputLayout txtEmail,
      @NonNull TextInputLayout txtLayoutCity,
      @NonNull TextInputLayout txtLayoutGenders,
      @NonNull TextInputLayout txtMotherName,
      @NonNull TextInputLayout txtReferrer) {
    this.rootView = rootView;
    this.autocompleteCity = autocompleteCity;
    this.autocompleteGender = autocompleteGender;
    this.buttonSignUp = buttonSignUp;
    this.checkboxTerms = checkboxTerms;
    this.containerLoadingSingUp = containerLoadingSingUp;
    this.fieldBirthDay = fieldBirthDay;
    this.fieldEmail = fieldEmail;
    this.fieldFirstName = fieldFirstName;
    this.fieldLastName = fieldLastName;
    this.fieldPass = fieldPass;
    this.fieldPassConfirm = fieldPassConfirm;
    this.fieldPhone = fieldPhone;
    this.fieldPhoneCode = fieldPhoneCode;
    this.fieldReferrer = fieldReferrer;
    this.layoutFirstName = layoutFirstName;
    this.layoutPass = layoutPass;
    this.layoutPassConfirm = layoutPassConfirm;
    this.layoutPhone = layoutPhone;
    this.txtCpf = txtCpf;
    this.txtDate = txtDate;
    this.txtEmail = txtEmail;
    this.txtLayoutCity = txtLayoutCity;
    this.txtLayoutGenders = txtLayoutGenders;
    this.txtMotherName = txtMotherName;
    this.txtReferrer = txtReferrer;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout so callers get the layout type without a
   * cast; it is the same view that was passed to bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates fragment_sign_up against parent with attachToRoot false, so the view gets layout
   * params from parent but inflate returns the layout's own top view rather than parent, which is
   * the view bind must search. When attachToParent is true the view is added by hand afterwards,
   * so parent must not be null in that case or addView throws NullPointerException.
   */
  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sign_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both paths end in bind, so a layout missing one of the views fails here, at inflation time,
    // rather than later on first use of the field.
    return bind(root);
  }

  /**
   * Each view is found by id below rootView with ViewBindings.findChildViewById and checked right
   * away. id always holds the id being looked up, so when a check fails and leaves the labelled
   * block, id names the missing view. The labelled block gives one exit for all twenty-five checks
   * instead of one throw per view.
   */
  @NonNull
  public static FragmentSignUpBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.autocompleteCity;
      AutoCompleteTextView autocompleteCity = ViewBindings.findChildViewById(rootView, id);
      if (autocompleteCity == null) {
        break missingId;
      }

      id = R.id.autocompleteGender;
      AutoCompleteTextView autocompleteGender = ViewBindings.findChildViewById(rootView, id);
      if (autocompleteGender == null) {
        break missingId;
      }

      id = R.id.buttonSignUp;
      Button buttonSignUp = ViewBindings.findChildViewById(rootView, id);
      if (buttonSignUp == null) {
        break missingId;
      }

      id = R.id.checkboxTerms;
      CheckBox checkboxTerms = ViewBindings.findChildViewById(rootView, id);
      if (checkboxTerms == null) {
        break missingId;
      }

      id = R.id.containerLoadingSingUp;
      RelativeLayout containerLoadingSingUp = ViewBindings.findChildViewById(rootView, id);
      if (containerLoadingSingUp == null) {
        break missingId;
      }

      id = R.id.fieldBirthDay;
      TextInputEditText fieldBirthDay = ViewBindings.findChildViewById(rootView, id);
      if (fieldBirthDay == null) {
        break missingId;
      }

      id = R.id.fieldEmail;
      TextInputEditText fieldEmail = ViewBindings.findChildViewById(rootView, id);
      if (fieldEmail == null) {
        break missingId;
      }

      id = R.id.fieldFirstName;
      TextInputEditText fieldFirstName = ViewBindings.findChildViewById(rootView, id);
      if (fieldFirstName == null) {
        break missingId;
      }

      id = R.id.fieldLastName;
      TextInputEditText fieldLastName = ViewBindings.findChildViewById(rootView, id);
      if (fieldLastName == null) {
        break missingId;
      }

      // Lookups run in this order: if both fieldPass and txtEmail were absent, the message would
      // name fieldPass, because it is checked first and the block is left there.
      id = R.id.fieldPass;
      TextInputEditText fieldPass = ViewBindings.findChildViewById(rootView, id);
      if (fieldPass == null) {
        break missingId;
      }

      id = R.id.fieldPassConfirm;
      TextInputEditText fieldPassConfirm = ViewBindings.findChildViewById(rootView, id);
      if (fieldPassConfirm == null) {
        break missingId;
      }

      id = R.id.fieldPhone;
      TextInputEditText fieldPhone = ViewBindings.findChildViewById(rootView, id);
      if (fieldPhone == null) {
        break missingId;
      }

      id = R.id.fieldPhoneCode;
      TextInputEditText fieldPhoneCode = ViewBindings.findChildViewById(rootView, id);
      if (fieldPhoneCode == null) {
        break missingId;
      }

      id = R.id.fieldReferrer;
      TextInputEditText fieldReferrer = ViewBindings.findChildViewById(rootView, id);
      if (fieldReferrer == null) {
        break missingId;
      }

      id = R.id.layoutFirstName;
      TextInputLayout layoutFirstName = ViewBindings.findChildViewById(rootView, id);
      if (layoutFirstName == null) {
        break missingId;
      }

      id = R.id.layoutPass;
      TextInputLayout layoutPass = ViewBindings.findChildViewById(rootView, id);
      if (layoutPass == null) {
        break missingId;
      }

      id = R.id.layoutPassConfirm;
      TextInputLayout layoutPassConfirm = ViewBindings.findChildViewById(rootView, id);
      if (layoutPassConfirm == null) {
        break missingId;
      }

      id = R.id.layoutPhone;
      TextInputLayout layoutPhone = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhone == null) {
        break missingId;
      }

      id = R.id.txtCpf;
      TextInputLayout txtCpf = ViewBindings.findChildViewById(rootView, id);
      if (txtCpf == null) {
        break missingId;
      }

      id = R.id.txtDate;
      TextInputLayout txtDate = ViewBindings.findChildViewById(rootView, id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtEmail;
      TextInputLayout txtEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtEmail == null) {
        break missingId;
      }

      id = R.id.txtLayoutCity;
      TextInputLayout txtLayoutCity = ViewBindings.findChildViewById(rootView, id);
      if (txtLayoutCity == null) {
        break missingId;
      }

      id = R.id.txtLayoutGenders;
      TextInputLayout txtLayoutGenders = ViewBindings.findChildViewById(rootView, id);
      if (txtLayoutGenders == null) {
        break missingId;
      }

      id = R.id.txtMotherName;
      TextInputLayout txtMotherName = ViewBindings.findChildViewById(rootView, id);
      if (txtMotherName == null) {
        break missingId;
      }

      id = R.id.txtReferrer;
      TextInputLayout txtReferrer = ViewBindings.findChildViewById(rootView, id);
      if (txtReferrer == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; the cast still throws ClassCastException
      // if rootView is not a RelativeLayout, even when all children were found.
      return new FragmentSignUpBinding((RelativeLayout) rootView, autocompleteCity,
          autocompleteGender, buttonSignUp, checkboxTerms, containerLoadingSingUp,
          fieldBirthDay, fieldEmail, fieldFirstName, fieldLastName, fieldPass,
          fieldPassConfirm, fieldPhone, fieldPhoneCode, fieldReferrer, layoutFirstName,
          layoutPass, layoutPassConfirm, layoutPhone, txtCpf, txtDate, txtEmail,
          txtLayoutCity, txtLayoutGenders, txtMotherName, txtReferrer);
    }
    // Resources.getResourceName turns the int id into its full package:type/entry name, so the
    // message shows the id's name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a partly filled binding; the caller gets no binding
    // at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
