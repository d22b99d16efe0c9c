package com.galnodor.ui.chat;

import base.BaseView;
import nullability.NonNull2;

import com.galnodor.core.ChatManager;
import com.galnodor.models.Driver;
import com.galnodor.ui.adapter.ChatAdapter;

import java.util.ArrayList;

public interface ChatScreenView extends BaseView {

    void showTitle(@NonNull2 String userName);

    void showDriver(@NonNull2 Driver driver);

    /**
     * Uses ChatManager.ChatMessage, not the ChatMessage class in the adapter package.
     */
    void showAttachments(@NonNull2 ArrayList<ChatManager.ChatMessage> attachments);

    /**
     * Takes the raw audio bytes, an id and the view holder tied to this playback.
     */
    void playAudio(@NonNull2 byte[] data, long id, @NonNull2 ChatAdapter.ChatViewHolder audioHolder);

    void appendMessage(@NonNull2 ChatManager.ChatMessage message);

    void scrollToBottom();

    void showError(@NonNull2 String message);

    void showEmptyChat();

}
