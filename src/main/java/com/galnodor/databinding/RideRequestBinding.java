/*
 * Holds typed references to the views of the ride_request layout, so callers can reach them
 * without doing their own lookups. inflate builds the view tree from that layout and hands its
 * root to bind. bind looks up every child by resource id in a fixed order and passes them all to
 * the private constructor. The fields are final and set once, so a binding reflects only the tree
 * it was built from; another inflate gives a new tree and a new binding. bind either returns a
 * complete binding or throws an exception naming the first id it could not find, so a partial
 * binding is never returned.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galnodor.R;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private.
 * bind checks every view for null before constructing, so each public field is non-null on any
 * instance.
 */
public final class RideRequestBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is kept private and exposed only through getRoot, which the
   * ViewBinding interface requires.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Found under the id ServicesLayout, whose capital first letter differs from this field name.
   * servicesCard is a separate view, found under cardServices.
   */
  @NonNull
  public final LinearLayout servicesLayout;

  @NonNull
  public final View addressDivider;

  @NonNull
  public final FloatingActionButton backButton;

  @NonNull
  public final FrameLayout bottomSheet;

  /**
   * Found under the id btnContinueTitle. It is a TextView distinct from continueButton, which is a
   * LinearLayoutCompat found under the id continueButton.
   */
  @NonNull
  public final TextView continueButtonTitle;

  /**
   * Found under the id btnSchedule. It is not the same view as rideScheduleButton, which is an
   * AppCompatButton with its own id.
   */
  @NonNull
  public final AppCompatImageButton scheduleButton;

  @NonNull
  public final Button cancelButton;

  /**
   * Found under the id cardCurrentLocationInfo.
   */
  @NonNull
  public final MaterialCardView currentLocationCard;

  @NonNull
  public final LinearLayout servicesCard;

  /**
   * Found under the id changePassenger.
   */
  @NonNull
  public final AppCompatImageButton changePassengerButton;

  @NonNull
  public final LinearLayoutCompat continueButton;

  @NonNull
  public final LinearLayout continueLayout;

  @NonNull
  public final AppCompatTextView destinyAddress;

  @NonNull
  public final TextView distanceAndTimeText;

  @NonNull
  public final View dividerFour;

  @NonNull
  public final View dividerThree;

  @NonNull
  public final View dividerTwo;

  @NonNull
  public final TextView higherPrices;

  @NonNull
  public final SwitchMaterial inDriveAutoAccept;

  /**
   * bind only finds this RecyclerView and attaches no adapter, so the caller must set one before
   * it can show items; the same holds for serviceList.
   */
  @NonNull
  public final RecyclerView inDriveProposals;

  @NonNull
  public final LinearLayoutCompat optionsContainer;

  @NonNull
  public final AppCompatTextView originAddress;

  /**
   * Found under the id originMaker, which is spelled differently from this field, so search the
   * layout for that id rather than for the field name.
   */
  @NonNull
  public final AppCompatImageView originMarker;

  @NonNull
  public final AppCompatTextView paymentInfo;

  @NonNull
  public final LinearLayout paymentInfoContainer;

  @NonNull
  public final AppCompatTextView paymentMethod;

  @NonNull
  public final LinearLayoutCompat paymentMethodContainer;

  @NonNull
  public final AppCompatImageView paymentMethodIcon;

  @NonNull
  public final AppCompatTextView paymentMethodLabel;

  @NonNull
  public final Button requestRideButton;

  @NonNull
  public final AppCompatTextView rideRequestCancel;

  @NonNull
  public final AppCompatButton rideScheduleButton;

  @NonNull
  public final AppCompatTextView rideScheduleCancelButton;

  @NonNull
  public final LinearLayout scheduleLayout;

  @NonNull
  public final LinearLayout searchInProgress;

  @NonNull
  public final AppCompatTextView searchingDriverInfo;

  @NonNull
  public final TextView selectDate;

  @NonNull
  public final TextView selectTime;

  @NonNull
  public final AppCompatImageView serviceIcon;

  @NonNull
  public final AppCompatTextView serviceLabel;

  @NonNull
  public final RecyclerView serviceList;

  @NonNull
  public final TextView textCurrentLocation;

  /**
   * Found under the id txtAddress. Likewise, complementInput is found under txtComplementInput and
   * complementLayout under txtComplementLayout.
   */
  @NonNull
  public final AppCompatTextView addressText;

  @NonNull
  public final TextInputEditText complementInput;

  @NonNull
  public final TextInputLayout complementLayout;

  /**
   * Only stores its arguments. The parameter order must match the call at the end of bind. Many
   * parameters share a type such as AppCompatTextView or LinearLayout, so a swapped pair would
   * still compile and would bind the wrong view to a field.
   */
  private RideRequestBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout servicesLayout, @NonNull View addressDivider,
      @NonNull FloatingActionButton backButton, @NonNull FrameLayout bottomSheet,
      @NonNull TextView continueButtonTitle, @NonNull AppCompatImageButton scheduleButton,
      @NonNull Button cancelButton, @NonNull MaterialCardView currentLocationCard,
      @NonNull LinearLayout servicesCard, @NonNull AppCompatImageButton changePassengerButton,
      @NonNull LinearLayoutCompat continueButton, @NonNull LinearLayout continueLayout,
      @NonNull AppCompatTextView destinyAddress, @NonNull TextView distanceAndTimeText,
      @NonNull View dividerFour, @NonNull View dividerThree, @NonNull View dividerTwo,
      @NonNull TextView higherPrices, @NonNull SwitchMaterial inDriveAutoAccept,
      @NonNull RecyclerView inDriveProposals, @NonNull LinearLayoutCompat optionsContainer,
      @NonNull AppCompatTextView originAddress, @NonNull AppCompatImageView originMarker,
      @NonNull AppCompatTextView paymentInfo, @NonNull LinearLayout paymentInfoContainer,
      @NonNull AppCompatTextView paymentMethod, @NonNull LinearLayoutCompat paymentMethodContainer,
      @NonNull AppCompatImageView paymentMethodIcon, @NonNull AppCompatTextView paymentMethodLabel,
      @NonNull Button requestRideButton, @NonNull AppCompatTextView rideRequestCancel,
      @NonNull AppCompatButton rideScheduleButton,
      @NonNull AppCompatTextView rideScheduleCancelButton, @NonNull LinearLayout scheduleLayout,
      @NonNull LinearLayout searchInProgress, @NonNull AppCompatTextView searchingDriverInfo,
      @NonNull TextView selectDate, @NonNull TextView selectTime,
      @NonNull AppCompatImageView serviceIcon, @NonNull AppCompatTextView serviceLabel,
      @NonNull RecyclerView serviceList, @NonNull TextView textCurrentLocation,
      @NonNull AppCompatTextView addressText, @NonNull TextInputEditText complementInput,
      @NonNull TextInputLayout complementLayout) {
    this.rootView = rootView;
    this.servicesLayout = servicesLayout;
    this.addressDivider = addressDivider;
    this.backButton = backButton;
    this.bottomSheet = bottomSheet;
    this.continueButtonTitle = continueButtonTitle;
    this.scheduleButton = scheduleButton;
    this.cancelButton = cancelButton;
    this.currentLocationCard = currentLocationCard;
    this.servicesCard = servicesCard;
    this.changePassengerButton = changePassengerButton;
    this.continueButton = continueButton;
    this.continueLayout = continueLayout;
    this.destinyAddress = destinyAddress;
    this.distanceAndTimeText = distanceAndTimeText;
    this.dividerFour = dividerFour;
    this.dividerThree = dividerThree;
    this.dividerTwo = dividerTwo;
    this.higherPrices = higherPrices;
    this.inDriveAutoAccept = inDriveAutoAccept;
    this.inDriveProposals = inDriveProposals;
    this.optionsContainer = optionsContainer;
    this.originAddress = originAddress;
    this.originMarker = originMarker;
    this.paymentInfo = paymentInfo;
    this.paymentInfoContainer = paymentInfoContainer;
    this.paymentMethod = paymentMethod;
    this.paymentMethodContainer = paymentMethodContainer;
    this.paymentMethodIcon = paymentMethodIcon;
    this.paymentMethodLabel = paymentMethodLabel;
    this.requestRideButton = requestRideButton;
    this.rideRequestCancel = rideRequestCancel;
    this.rideScheduleButton = rideScheduleButton;
    this.rideScheduleCancelButton = rideScheduleCancelButton;
    this.scheduleLayout = scheduleLayout;
    this.searchInProgress = searchInProgress;
    this.searchingDriverInfo = searchingDriverInfo;
    this.selectDate = selectDate;
    this.selectTime = selectTime;
    this.serviceIcon = serviceIcon;
    this.serviceLabel = serviceLabel;
    this.serviceList = serviceList;
    this.textCurrentLocation = textCurrentLocation;
    this.addressText = addressText;
    this.complementInput = complementInput;
    this.complementLayout = complementLayout;
  }

  /**
   * Returns the CoordinatorLayout itself rather than a plain View, a narrower return type than
   * ViewBinding declares, so callers can use coordinator methods without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree. With a null parent, the root's layout attributes get no LayoutParams
   * from a container, and the caller must add the root somewhere itself, for example with
   * setContentView(binding.getRoot()).
   */
  @NonNull
  public static RideRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RideRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes attachToRoot as false even when attaching, because LayoutInflater.inflate returns the
    // parent instead of the layout root when it attaches. Passing parent still lets the root take
    // LayoutParams suited to that parent's type.
    View root = inflater.inflate(R.layout.ride_request, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly. The root is added as the last child of parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind searches from the new root, so a layout lacking any required id fails here with the
    // exception thrown at the end of bind.
    return bind(root);
  }

  /**
   * Accepts a view already inflated from ride_request, for a tree built elsewhere such as by a
   * fragment or an include. rootView must be a CoordinatorLayout, or the final cast throws
   * ClassCastException. Each looked-up view must also match its declared type, since the generic
   * result of findChildViewById is assigned straight to that type.
   */
  @NonNull
  public static RideRequestBinding bind(@NonNull View rootView) {
    // Every view is required; the first one not found is reported by its resource name.
    int id;
    // The labeled block lets every failed lookup jump with break to the single error path after
    // it. id keeps the value of the last lookup tried, so it still names the missing view once the
    // block is left, and only a full set of views reaches the return inside.
    missingId: {
      id = R.id.ServicesLayout;
      // Looks for the id among the views under rootView. A null result means the id is not present
      // in this inflated tree.
      LinearLayout servicesLayout = ViewBindings.findChildViewById(rootView, id);
      if (servicesLayout == null) {
        break missingId;
      }

      id = R.id.addressDivider;
      View addressDivider = ViewBindings.findChildViewById(rootView, id);
      if (addressDivider == null) {
        break missingId;
      }

      id = R.id.backButton;
      FloatingActionButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottomSheet;
      FrameLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      // The order of these checks decides which id is reported when several are absent. If both
      // btnContinueTitle and btnSchedule are missing, id stops at R.id.btnContinueTitle and only
      // that name appears in the message.
      id = R.id.btnContinueTitle;
      TextView continueButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (continueButtonTitle == null) {
        break missingId;
      }

      id = R.id.btnSchedule;
      AppCompatImageButton scheduleButton = ViewBindings.findChildViewById(rootView, id);
      if (scheduleButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cardCurrentLocationInfo;
      MaterialCardView currentLocationCard = ViewBindings.findChildViewById(rootView, id);
      if (currentLocationCard == null) {
        break missingId;
      }

      id = R.id.cardServices;
      LinearLayout servicesCard = ViewBindings.findChildViewById(rootView, id);
      if (servicesCard == null) {
        break missingId;
      }

      id = R.id.changePassenger;
      AppCompatImageButton changePassengerButton = ViewBindings.findChildViewById(rootView, id);
      if (changePassengerButton == null) {
        break missingId;
      }

      id = R.id.continueButton;
      LinearLayoutCompat continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.continueLayout;
      LinearLayout continueLayout = ViewBindings.findChildViewById(rootView, id);
      if (continueLayout == null) {
        break missingId;
      }

      id = R.id.destinyAddress;
      AppCompatTextView destinyAddress = ViewBindings.findChildViewById(rootView, id);
      if (destinyAddress == null) {
        break missingId;
      }

      id = R.id.distanceAndTimeText;
      TextView distanceAndTimeText = ViewBindings.findChildViewById(rootView, id);
      if (distanceAndTimeText == null) {
        break missingId;
      }

      id = R.id.dividerFour;
      View dividerFour = ViewBindings.findChildViewById(rootView, id);
      if (dividerFour == null) {
        break missingId;
      }

      id = R.id.dividerThree;
      View dividerThree = ViewBindings.findChildViewById(rootView, id);
      if (dividerThree == null) {
        break missingId;
      }

      id = R.id.dividerTwo;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = R.id.higherPrices;
      TextView higherPrices = ViewBindings.findChildViewById(rootView, id);
      if (higherPrices == null) {
        break missingId;
      }

      id = R.id.inDriveAutoAccept;
      SwitchMaterial inDriveAutoAccept = ViewBindings.findChildViewById(rootView, id);
      if (inDriveAutoAccept == null) {
        break missingId;
      }

      id = R.id.inDriveProposals;
      RecyclerView inDriveProposals = ViewBindings.findChildViewById(rootView, id);
      if (inDriveProposals == null) {
        break missingId;
      }

      id = R.id.optionsContainer;
      LinearLayoutCompat optionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsContainer == null) {
        break missingId;
      }

      id = R.id.originAddress;
      AppCompatTextView originAddress = ViewBindings.findChildViewById(rootView, id);
      if (originAddress == null) {
        break missingId;
      }

      // Reads the id originMaker into the local originMarker; the layout uses that spelling.
      id = R.id.originMaker;
      AppCompatImageView originMarker = ViewBindings.findChildViewById(rootView, id);
      if (originMarker == null) {
        break missingId;
      }

      id = R.id.paymentInfo;
      AppCompatTextView paymentInfo = ViewBindings.findChildViewById(rootView, id);
      if (paymentInfo == null) {
        break missingId;
      }

      id = R.id.paymentInfoContainer;
      LinearLayout paymentInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentInfoContainer == null) {
        break missingId;
      }

      id = R.id.paymentMethod;
      AppCompatTextView paymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethod == null) {
        break missingId;
      }

      id = R.id.paymentMethodContainer;
      LinearLayoutCompat paymentMethodContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodContainer == null) {
        break missingId;
      }

      id = R.id.paymentMethodIcon;
      AppCompatImageView paymentMethodIcon = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodIcon == null) {
        break missingId;
      }

      id = R.id.paymentMethodLabel;
      AppCompatTextView paymentMethodLabel = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodLabel == null) {
        break missingId;
      }

      id = R.id.requestRideButton;
      Button requestRideButton = ViewBindings.findChildViewById(rootView, id);
      if (requestRideButton == null) {
        break missingId;
      }

      id = R.id.rideRequestCancel;
      AppCompatTextView rideRequestCancel = ViewBindings.findChildViewById(rootView, id);
      if (rideRequestCancel == null) {
        break missingId;
      }

      id = R.id.rideScheduleButton;
      AppCompatButton rideScheduleButton = ViewBindings.findChildViewById(rootView, id);
      if (rideScheduleButton == null) {
        break missingId;
      }

      id = R.id.rideScheduleCancelButton;
      AppCompatTextView rideScheduleCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (rideScheduleCancelButton == null) {
        break missingId;
      }

      id = R.id.scheduleLayout;
      LinearLayout scheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduleLayout == null) {
        break missingId;
      }

      id = R.id.searchInProgress;
      LinearLayout searchInProgress = ViewBindings.findChildViewById(rootView, id);
      if (searchInProgress == null) {
        break missingId;
      }

      id = R.id.searchingDriverInfo;
      AppCompatTextView searchingDriverInfo = ViewBindings.findChildViewById(rootView, id);
      if (searchingDriverInfo == null) {
        break missingId;
      }

      id = R.id.selectDate;
      TextView selectDate = ViewBindings.findChildViewById(rootView, id);
      if (selectDate == null) {
        break missingId;
      }

      id = R.id.selectTime;
      TextView selectTime = ViewBindings.findChildViewById(rootView, id);
      if (selectTime == null) {
        break missingId;
      }

      id = R.id.serviceIcon;
      AppCompatImageView serviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (serviceIcon == null) {
        break missingId;
      }

      id = R.id.serviceLabel;
      AppCompatTextView serviceLabel = ViewBindings.findChildViewById(rootView, id);
      if (serviceLabel == null) {
        break missingId;
      }

      id = R.id.serviceList;
      RecyclerView serviceList = ViewBindings.findChildViewById(rootView, id);
      if (serviceList == null) {
        break missingId;
      }

      id = R.id.textCurrentLocation;
      TextView textCurrentLocation = ViewBindings.findChildViewById(rootView, id);
      if (textCurrentLocation == null) {
        break missingId;
      }

      // The last three lookups use txt-prefixed ids, and their fields drop that prefix.
      id = R.id.txtAddress;
      AppCompatTextView addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.txtComplementInput;
      TextInputEditText complementInput = ViewBindings.findChildViewById(rootView, id);
      if (complementInput == null) {
        break missingId;
      }

      id = R.id.txtComplementLayout;
      TextInputLayout complementLayout = ViewBindings.findChildViewById(rootView, id);
      if (complementLayout == null) {
        break missingId;
      }

      // Reached only after every check has passed. The cast of rootView happens here rather than
      // on entry, so a root of the wrong type that also lacks a child fails on the missing child
      // first, with the NullPointerException below.
      return new RideRequestBinding((CoordinatorLayout) rootView, servicesLayout, addressDivider,
          backButton, bottomSheet, continueButtonTitle, scheduleButton, cancelButton,
          currentLocationCard, servicesCard, changePassengerButton, continueButton, continueLayout,
          destinyAddress, distanceAndTimeText, dividerFour, dividerThree, dividerTwo, higherPrices,
          inDriveAutoAccept, inDriveProposals, optionsContainer, originAddress, originMarker,
          paymentInfo, paymentInfoContainer, paymentMethod, paymentMethodContainer, paymentMethodIcon,
          paymentMethodLabel, requestRideButton, rideRequestCancel, rideScheduleButton,
          rideScheduleCancelButton, scheduleLayout, searchInProgress, searchingDriverInfo,
          selectDate, selectTime, serviceIcon, serviceLabel, serviceList, textCurrentLocation,
          addressText, complementInput, complementLayout);
    }
    // getResourceName turns the numeric id into package:type/entry form. For example, a missing
    // txtAddress yields a name ending in id/txtAddress.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, which keeps the NonNull return of bind and of both
    // inflate overloads. Callers therefore see the failure at the inflate or bind call, not at a
    // later use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
