/*
 * Wraps item_audio_player, giving typed access to its play button, AudioWaveView and time text.
 * inflate builds the tree and hands its top view to bind. ItemChatBinding also calls bind directly
 * on the player view it finds inside a chat balloon. Lookups run in the order button, waveform,
 * time, and the first one missing stops the search and is reported by name.
 */
package com.galnodor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galnodor.R;
import rm.com.audiowave.AudioWaveView;

/**
 * Binding for item_audio_player, the play button, waveform and time of a voice message.
 */
public final class ItemAudioPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnPlayAudio;

  @NonNull
  public final AudioWaveView waveformProgress;

  @NonNull
  public final TextView tvAudioTime;

  private ItemAudioPlayerBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnPlayAudio, @NonNull AudioWaveView waveformProgress, @NonNull TextView tvAudioTime) {
    this.rootView = rootView;
    this.btnPlayAudio = btnPlayAudio;
    this.waveformProgress = waveformProgress;
    this.tvAudioTime = tvAudioTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated view carries no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_audio_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAudioPlayerBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so after a failed check it still names the view that
    // was not found.
    int id;
    missingId: {
      id = R.id.btn_play_audio;
      ImageView btnPlayAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayAudio == null) {
        break missingId;
      }

      id = R.id.waveform_progress;
      AudioWaveView waveformProgress = ViewBindings.findChildViewById(rootView, id);
      if (waveformProgress == null) {
        break missingId;
      }

      id = R.id.tv_audio_time;
      TextView tvAudioTime = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioTime == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout; when reached through
      // ItemChatBinding that is the view with id audio_player.
      return new ItemAudioPlayerBinding((LinearLayout) rootView, btnPlayAudio, waveformProgress, tvAudioTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
