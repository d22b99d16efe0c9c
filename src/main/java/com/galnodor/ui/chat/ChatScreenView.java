/*
 * View contract for a chat screen with a driver: recording duration, driver details, the message
 * list, new messages, audio waveforms, a dialer, and empty or new-message states.
 */
package com.galnodor.ui.chat;

import com.galnodor.ui.base.BaseView;
import androidx.annotation.NonNull;

import com.galnodor.core.ChatManager;
import com.galnodor.models.Driver;
import com.galnodor.ui.adapter.ChatAdapter;

import java.util.ArrayList;

public interface ChatScreenView extends BaseView {

    void showRecordDuration(@NonNull String duration);

    void showDriverDetails(@NonNull Driver driver);

    /**
     * Uses the message type nested in ChatManager, not the adapter package's ChatMessage class.
     */
    void showMessages(@NonNull ArrayList<ChatManager.ChatMessage> messages);

    /**
     * Takes the raw audio bytes, the audio's duration and the view holder showing it.
     */
    void showAudioWave(@NonNull byte[] data, long durationInMillis, @NonNull ChatAdapter.ChatViewHolder audioHolder);

    void showNewMessage(@NonNull ChatManager.ChatMessage message);

    void showNewMessagesDialog();

    void openDialer(@NonNull String phone);

    void showEmptyChat();

}
