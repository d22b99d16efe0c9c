/*
 * Gives typed access to the invite screen of activity_share: back button, client id text, copy
 * control, invite text and share control. inflate builds the view tree and hands its root to bind.
 * bind looks up the five children in declared order and returns a binding only when every one
 * exists. On the first absent id it throws a NullPointerException carrying that id's resource
 * name.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.R;

/**
 * Binds R.layout.activity_share: the invite screen.
 */
public final class ActivityShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View backButton;

  /**
   * clientIdText and invite are typed TextView, so callers can set their text directly. The other
   * controls are plain View and usually only take click listeners.
   */
  @NonNull
  public final TextView clientIdText;

  @NonNull
  public final View copyId;

  @NonNull
  public final TextView invite;

  @NonNull
  public final View share;

  private ActivityShareBinding(@NonNull LinearLayout rootView, @NonNull View backButton, @NonNull TextView clientIdText, @NonNull View copyId, @NonNull TextView invite, @NonNull View share) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clientIdText = clientIdText;
    this.copyId = copyId;
    this.invite = invite;
    this.share = share;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout params; the caller
    // places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching happens in the next step only on request.
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Every lookup stores its id before searching. That way the code after the block knows which
    // one failed without a separate variable per view.
    missingId: {
      id = R.id.backButton;
      View backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clientIdText;
      // The find is typed by the target variable, so a view with this id that is not a TextView
      // throws ClassCastException here.
      TextView clientIdText = ViewBindings.findChildViewById(rootView, id);
      if (clientIdText == null) {
        break missingId;
      }

      id = R.id.copyId;
      View copyId = ViewBindings.findChildViewById(rootView, id);
      if (copyId == null) {
        break missingId;
      }

      id = R.id.invite;
      TextView invite = ViewBindings.findChildViewById(rootView, id);
      if (invite == null) {
        break missingId;
      }

      id = R.id.share;
      View share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout.
      return new ActivityShareBinding((LinearLayout) rootView, backButton, clientIdText, copyId, invite, share);
    }
    // Reached only through a break, so id is the first missing id, for example clientIdText if
    // backButton was found but clientIdText was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
