package com.galnodor.ui.chat;

import com.galnodor.ui.base.BaseView;
import androidx.annotation.NonNull;

import com.galnodor.core.ChatManager;
import com.galnodor.models.Driver;
import com.galnodor.ui.adapter.ChatAdapter;

import java.util.ArrayList;

public interface ChatScreenView extends BaseView {

    void showTitle(@NonNull String userName);

    void showDriver(@NonNull Driver driver);

    /**
     * Uses ChatManager.ChatMessage, not the ChatMessage class in the adapter package.
     */
    void showAttachments(@NonNull ArrayList<ChatManager.ChatMessage> attachments);

    /**
     * Takes the raw audio bytes, an id and the view holder tied to this playback.
     */
    void playAudio(@NonNull byte[] data, long id, @NonNull ChatAdapter.ChatViewHolder audioHolder);

    void appendMessage(@NonNull ChatManager.ChatMessage message);

    void scrollToBottom();

    void showError(@NonNull String message);

    void showEmptyChat();

}
