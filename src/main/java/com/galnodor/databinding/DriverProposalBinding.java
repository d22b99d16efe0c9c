/*
 * Binds the driver-proposal layout, a RelativeLayout holding driver name, car, plate and photo, a
 * dialog title and subtitle, a positive button, and a form with good and bad proposal buttons and
 * a skip control. inflate hands the inflated root to bind. bind looks up all thirteen children in
 * field order and builds the binding only when every lookup succeeds; otherwise it throws, naming
 * the first missing id.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

public final class DriverProposalBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton badProposal;

  @NonNull
  public final TextView dialogDriverCar;

  @NonNull
  public final TextView dialogDriverName;

  @NonNull
  public final AppCompatImageView dialogDriverPhoto;

  @NonNull
  public final TextView dialogDriverPlate;

  @NonNull
  public final Button dialogDriverPositiveBtn;

  @NonNull
  public final TextView dialogSubtitle;

  @NonNull
  public final TextView dialogTitle;

  /**
   * form and inDriveFormButtons are container views, but bind requires them like the leaf views,
   * so removing either id from the layout makes bind throw even if callers never touch them.
   */
  @NonNull
  public final LinearLayoutCompat form;

  @NonNull
  public final AppCompatButton goodProposal;

  @NonNull
  public final LinearLayoutCompat inDriveFormButtons;

  @NonNull
  public final AppCompatTextView inDriveFormTitle;

  /**
   * Declared as a text view, not a button. Changing the layout element to a type that is not an
   * AppCompatTextView makes bind fail with ClassCastException.
   */
  @NonNull
  public final AppCompatTextView skipButton;

  /**
   * Private, so instances come only from bind, which passes in found, non-null views for every
   * argument.
   */
  private DriverProposalBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton badProposal, @NonNull TextView dialogDriverCar,
      @NonNull TextView dialogDriverName, @NonNull AppCompatImageView dialogDriverPhoto,
      @NonNull TextView dialogDriverPlate, @NonNull Button dialogDriverPositiveBtn,
      @NonNull TextView dialogSubtitle, @NonNull TextView dialogTitle,
      @NonNull LinearLayoutCompat form, @NonNull AppCompatButton goodProposal,
      @NonNull LinearLayoutCompat inDriveFormButtons, @NonNull AppCompatTextView inDriveFormTitle,
      @NonNull AppCompatTextView skipButton) {
    this.rootView = rootView;
    this.badProposal = badProposal;
    this.dialogDriverCar = dialogDriverCar;
    this.dialogDriverName = dialogDriverName;
    this.dialogDriverPhoto = dialogDriverPhoto;
    this.dialogDriverPlate = dialogDriverPlate;
    this.dialogDriverPositiveBtn = dialogDriverPositiveBtn;
    this.dialogSubtitle = dialogSubtitle;
    this.dialogTitle = dialogTitle;
    this.form = form;
    this.goodProposal = goodProposal;
    this.inDriveFormButtons = inDriveFormButtons;
    this.inDriveFormTitle = inDriveFormTitle;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DriverProposalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params generated from a container, and
    // the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DriverProposalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params for the root
    // without adding it. addView below does the attaching and throws NullPointerException if
    // attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.driver_proposal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DriverProposalBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order, and a break leaves the block with id set to the failed view. When
    // several views are missing, only the first in this sequence is reported.
    missingId: {
      id = R.id.bad_proposal;
      AppCompatButton badProposal = ViewBindings.findChildViewById(rootView, id);
      if (badProposal == null) {
        break missingId;
      }

      id = R.id.dialog_driver_car;
      TextView dialogDriverCar = ViewBindings.findChildViewById(rootView, id);
      if (dialogDriverCar == null) {
        break missingId;
      }

      id = R.id.dialog_driver_name;
      TextView dialogDriverName = ViewBindings.findChildViewById(rootView, id);
      if (dialogDriverName == null) {
        break missingId;
      }

      id = R.id.dialog_driver_photo;
      AppCompatImageView dialogDriverPhoto = ViewBindings.findChildViewById(rootView, id);
      if (dialogDriverPhoto == null) {
        break missingId;
      }

      id = R.id.dialog_driver_plate;
      TextView dialogDriverPlate = ViewBindings.findChildViewById(rootView, id);
      if (dialogDriverPlate == null) {
        break missingId;
      }

      id = R.id.dialog_driver_positive_btn;
      Button dialogDriverPositiveBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogDriverPositiveBtn == null) {
        break missingId;
      }

      id = R.id.dialog_subtitle;
      TextView dialogSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogSubtitle == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.form;
      LinearLayoutCompat form = ViewBindings.findChildViewById(rootView, id);
      if (form == null) {
        break missingId;
      }

      id = R.id.good_proposal;
      AppCompatButton goodProposal = ViewBindings.findChildViewById(rootView, id);
      if (goodProposal == null) {
        break missingId;
      }

      id = R.id.in_drive_form_buttons;
      LinearLayoutCompat inDriveFormButtons = ViewBindings.findChildViewById(rootView, id);
      if (inDriveFormButtons == null) {
        break missingId;
      }

      id = R.id.in_drive_form_title;
      AppCompatTextView inDriveFormTitle = ViewBindings.findChildViewById(rootView, id);
      if (inDriveFormTitle == null) {
        break missingId;
      }

      id = R.id.skip_button;
      AppCompatTextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout. The root itself is not searched
      // by findChildViewById, which looks only at its descendants.
      return new DriverProposalBinding((RelativeLayout) rootView, badProposal, dialogDriverCar,
          dialogDriverName, dialogDriverPhoto, dialogDriverPlate, dialogDriverPositiveBtn,
          dialogSubtitle, dialogTitle, form, goodProposal, inDriveFormButtons, inDriveFormTitle,
          skipButton);
    }
    // Example message: "Missing required view with ID: com.galnodor:id/skip_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
