/*
 * Wraps the qr_code_scan layout in an object with typed fields for its buttons, camera view, info
 * text and three plain views. inflate inflates the layout and hands the root to bind. bind checks
 * nine ids in a fixed order and throws at the first one that is absent. On success, the private
 * constructor stores each view in a final field and requires the root to be a ConstraintLayout.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galnodor.R;

import io.fotoapparat.view.CameraView;

public final class QrCodeScanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bottomBorder, qrCodeRectangle and topBorder are typed as plain View, so any view class with
   * those ids satisfies bind.
   */
  @NonNull
  public final View bottomBorder;

  @NonNull
  public final FloatingActionButton btFlash;

  @NonNull
  public final Button btHelpQrCode;

  @NonNull
  public final ImageView btReturn;

  @NonNull
  public final MaterialButton btTypeCode;

  /**
   * CameraView comes from the fotoapparat library. It is looked up by id like every other field.
   */
  @NonNull
  public final CameraView cameraViewQr;

  @NonNull
  public final View qrCodeRectangle;

  @NonNull
  public final TextView qrInfoText;

  @NonNull
  public final View topBorder;

  private QrCodeScanBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomBorder,
      @NonNull FloatingActionButton btFlash, @NonNull Button btHelpQrCode,
      @NonNull ImageView btReturn, @NonNull MaterialButton btTypeCode,
      @NonNull CameraView cameraViewQr, @NonNull View qrCodeRectangle, @NonNull TextView qrInfoText,
      @NonNull View topBorder) {
    this.rootView = rootView;
    this.bottomBorder = bottomBorder;
    this.btFlash = btFlash;
    this.btHelpQrCode = btHelpQrCode;
    this.btReturn = btReturn;
    this.btTypeCode = btTypeCode;
    this.cameraViewQr = cameraViewQr;
    this.qrCodeRectangle = qrCodeRectangle;
    this.qrInfoText = qrInfoText;
    this.topBorder = topBorder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrCodeScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is never asked to attach, so parent only provides layout params. addView follows
   * when attachToParent is true, and in that case parent must not be null.
   */
  @NonNull
  public static QrCodeScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.qr_code_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrCodeScanBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups run top to bottom and stop at the first null. If both btHelpQrCode and top_border
    // are absent, the message names btHelpQrCode, because it is checked third and top_border last.
    missingId: {
      id = R.id.bottom_border;
      View bottomBorder = ViewBindings.findChildViewById(rootView, id);
      if (bottomBorder == null) {
        break missingId;
      }

      id = R.id.bt_flash;
      FloatingActionButton btFlash = ViewBindings.findChildViewById(rootView, id);
      if (btFlash == null) {
        break missingId;
      }

      id = R.id.btHelpQrCode;
      Button btHelpQrCode = ViewBindings.findChildViewById(rootView, id);
      if (btHelpQrCode == null) {
        break missingId;
      }

      id = R.id.bt_return;
      ImageView btReturn = ViewBindings.findChildViewById(rootView, id);
      if (btReturn == null) {
        break missingId;
      }

      id = R.id.btTypeCode;
      MaterialButton btTypeCode = ViewBindings.findChildViewById(rootView, id);
      if (btTypeCode == null) {
        break missingId;
      }

      id = R.id.camera_view_qr;
      CameraView cameraViewQr = ViewBindings.findChildViewById(rootView, id);
      if (cameraViewQr == null) {
        break missingId;
      }

      id = R.id.qr_code_rectangle;
      View qrCodeRectangle = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeRectangle == null) {
        break missingId;
      }

      id = R.id.qr_info_text;
      TextView qrInfoText = ViewBindings.findChildViewById(rootView, id);
      if (qrInfoText == null) {
        break missingId;
      }

      id = R.id.top_border;
      View topBorder = ViewBindings.findChildViewById(rootView, id);
      if (topBorder == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all nine views are found.
      return new QrCodeScanBinding((ConstraintLayout) rootView, bottomBorder, btFlash,
          btHelpQrCode, btReturn, btTypeCode, cameraViewQr, qrCodeRectangle, qrInfoText, topBorder);
    }
    // id still holds the lookup that failed, so the message names that id in "package:id/name"
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
