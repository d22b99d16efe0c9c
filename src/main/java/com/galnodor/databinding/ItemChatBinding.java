/*
 * Wraps item_chat, a chat balloon whose audio player is itself an included layout. bind looks up
 * the message container, the text, the audio_player view and the time, in that order. The
 * audio_player view is handed to ItemAudioPlayerBinding.bind, so this binding holds a nested
 * binding rather than the player's views directly. Any missing view stops the search and is
 * reported by its resource name.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galnodor.R;

/**
 * Binding for item_chat, one chat balloon: text or the included audio player, and its time.
 */
public final class ItemChatBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout layoutMessage;

  @NonNull
  public final TextView tvMessage;

  /**
   * A nested binding; its getRoot is the same view found with id audio_player, and its button,
   * waveform and time are reached through it.
   */
  @NonNull
  public final ItemAudioPlayerBinding audioPlayer;

  @NonNull
  public final TextView tvTime;

  private ItemChatBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout layoutMessage, @NonNull TextView tvMessage, @NonNull ItemAudioPlayerBinding audioPlayer, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.layoutMessage = layoutMessage;
    this.tvMessage = tvMessage;
    this.audioPlayer = audioPlayer;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout_message;
      LinearLayout layoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutMessage == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.audio_player;
      // Found as a plain View because only the nested bind needs its type.
      View audioPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayerView == null) {
        break missingId;
      }
      // Throws before tv_time is checked when the player's own button, waveform or time is absent,
      // and the message then names that inner id, not audio_player.
      ItemAudioPlayerBinding audioPlayer = ItemAudioPlayerBinding.bind(audioPlayerView);

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new ItemChatBinding((RelativeLayout) rootView, layoutMessage, tvMessage, audioPlayer, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
