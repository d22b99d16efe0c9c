/*
 * Audio playback view: progress as a float, elapsed time as text, and playing or stopped state.
 */
package com.galnodor.ui.chat;

import androidx.annotation.NonNull;

public interface ChatView {
    void setProgress(float progress);

    void showAudioStopped();

    void showAudioTime(@NonNull String time);

    void showAudioPlaying();

}
