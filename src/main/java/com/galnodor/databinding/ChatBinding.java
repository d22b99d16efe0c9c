/*
 * Gives the chat screen typed access to its fourteen child views: header controls, the message and
 * suggestion lists with a loading bar, and the input bar with its recording views. inflate parses
 * the layout without attaching it and optionally adds it to the parent. bind then looks up each
 * view by id in a fixed order and builds the binding only when all of them were found. The fields
 * point into that one root's hierarchy and never change.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galnodor.R;
import com.galnodor.ui.customviews.PulseButtonView;

/**
 * Binding for chat: the driver header, the message list, quick replies and the input bar with the record button.
 */
public final class ChatBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btBack;

  @NonNull
  public final ImageView driverPhoto;

  @NonNull
  public final TextView driverName;

  @NonNull
  public final Button btCallOnChat;

  @NonNull
  public final RecyclerView chatMessagesRecyclerView;

  @NonNull
  public final ProgressBar loadingMessages;

  @NonNull
  public final RecyclerView suggestionsRecyclerView;

  @NonNull
  public final FrameLayout slideContainer;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final LinearLayout recordingIndicator;

  @NonNull
  public final TextView recordDuration;

  @NonNull
  public final Button btSend;

  /**
   * recordButton is typed as PulseButtonView, so the layout must declare that class for this id;
   * bind assigns the lookup result to that type.
   */
  @NonNull
  public final PulseButtonView recordButton;

  @NonNull
  public final FrameLayout recordingOverlay;

  /**
   * Private, and reached only from bind once all fourteen lookups have returned non-null views, so
   * none of the fields can hold null.
   */
  private ChatBinding(@NonNull FrameLayout rootView, @NonNull Button btBack, @NonNull ImageView driverPhoto, @NonNull TextView driverName, @NonNull Button btCallOnChat, @NonNull RecyclerView chatMessagesRecyclerView, @NonNull ProgressBar loadingMessages, @NonNull RecyclerView suggestionsRecyclerView, @NonNull FrameLayout slideContainer, @NonNull EditText messageInput, @NonNull LinearLayout recordingIndicator, @NonNull TextView recordDuration, @NonNull Button btSend, @NonNull PulseButtonView recordButton, @NonNull FrameLayout recordingOverlay) {
    this.rootView = rootView;
    this.btBack = btBack;
    this.driverPhoto = driverPhoto;
    this.driverName = driverName;
    this.btCallOnChat = btCallOnChat;
    this.chatMessagesRecyclerView = chatMessagesRecyclerView;
    this.loadingMessages = loadingMessages;
    this.suggestionsRecyclerView = suggestionsRecyclerView;
    this.slideContainer = slideContainer;
    this.messageInput = messageInput;
    this.recordingIndicator = recordingIndicator;
    this.recordDuration = recordDuration;
    this.btSend = btSend;
    this.recordButton = recordButton;
    this.recordingOverlay = recordingOverlay;
  }

  /**
   * getRoot returns FrameLayout, narrower than the View the interface declares, so callers can use
   * frame-layout methods without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is parsed with no parent and left
    // unattached, so it gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the inflater build layout params of the parent's
    // type for the root, without modifying the parent yet.
    View root = inflater.inflate(R.layout.chat, parent, false);
    // With attachToParent true, parent must be non-null; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatBinding bind(@NonNull View rootView) {
    // id is updated before every lookup, so after a break it names exactly the view that failed,
    // and views after it are never searched.
    int id;
    missingId: {
      id = R.id.btBack;
      Button btBack = ViewBindings.findChildViewById(rootView, id);
      if (btBack == null) {
        break missingId;
      }

      // Example: if the layout lacks driverPhoto, btBack is found and id becomes R.id.driverPhoto.
      // The lookup returns null, and control jumps past the return to the throw with that id.
      id = R.id.driverPhoto;
      ImageView driverPhoto = ViewBindings.findChildViewById(rootView, id);
      if (driverPhoto == null) {
        break missingId;
      }

      id = R.id.driverName;
      TextView driverName = ViewBindings.findChildViewById(rootView, id);
      if (driverName == null) {
        break missingId;
      }

      id = R.id.btCallOnChat;
      Button btCallOnChat = ViewBindings.findChildViewById(rootView, id);
      if (btCallOnChat == null) {
        break missingId;
      }

      id = R.id.chatMessagesRecyclerView;
      RecyclerView chatMessagesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (chatMessagesRecyclerView == null) {
        break missingId;
      }

      id = R.id.loadingMessages;
      ProgressBar loadingMessages = ViewBindings.findChildViewById(rootView, id);
      if (loadingMessages == null) {
        break missingId;
      }

      id = R.id.suggestionsRecyclerView;
      RecyclerView suggestionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (suggestionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.slideContainer;
      FrameLayout slideContainer = ViewBindings.findChildViewById(rootView, id);
      if (slideContainer == null) {
        break missingId;
      }

      id = R.id.messageInput;
      EditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.recordingIndicator;
      LinearLayout recordingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (recordingIndicator == null) {
        break missingId;
      }

      id = R.id.recordDuration;
      TextView recordDuration = ViewBindings.findChildViewById(rootView, id);
      if (recordDuration == null) {
        break missingId;
      }

      id = R.id.btSend;
      Button btSend = ViewBindings.findChildViewById(rootView, id);
      if (btSend == null) {
        break missingId;
      }

      id = R.id.recordButton;
      // Assigning the generic lookup result to PulseButtonView casts it, so a view of another
      // class under this id throws ClassCastException rather than breaking out of the block.
      PulseButtonView recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.recordingOverlay;
      FrameLayout recordingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (recordingOverlay == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast requires the layout root to be a
      // FrameLayout.
      return new ChatBinding((FrameLayout) rootView, btBack, driverPhoto, driverName, btCallOnChat, chatMessagesRecyclerView, loadingMessages, suggestionsRecyclerView, slideContainer, messageInput, recordingIndicator, recordDuration, btSend, recordButton, recordingOverlay);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; it
    // throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported here, at bind time, as a NullPointerException, so the non-null
    // fields never reach callers empty.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
