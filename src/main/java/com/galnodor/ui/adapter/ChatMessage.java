/*
 * Holds one chat message and keeps a static registry from message id to instance, so a status that
 * arrives later with only an id can be written onto the object; the constructor fills the registry
 * and updateStatus reads it.
 */
package com.galnodor.ui.adapter;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Chat message with its text, direction and timestamp. Every instance is registered by id so
 * that its status can be updated later.
 */
public class ChatMessage {
    /**
     * Shared by all instances; building a second message with the same id replaces the earlier
     * entry.
     */
    private static HashMap<String, ChatMessage> messagesById = new HashMap<>();
    private String messageId;
    private String text;
    private int status;
    private Calendar timestamp;
    private boolean sent;

    public ChatMessage(String id, String text, boolean sent, Calendar timestamp) {
        this.messageId = id;
        this.text = text;
        this.sent = sent;
        this.timestamp = timestamp;
        messagesById.put(id, this);
    }

    public static void updateStatus(String id, int status) {
        ChatMessage chatMessage = messagesById.get(id);
        // Ids never registered are ignored, and status stays 0 until an update for that id
        // arrives.
        if (chatMessage == null) {
            return;
        }
        chatMessage.status = status;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getText() {
        return text;
    }

    public int getStatus() {
        return status;
    }

    public Calendar getTimestamp() {
        return timestamp;
    }

    public boolean isSent() {
        return sent;
    }

    public void setMessageId(String id) {
        this.messageId = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setTimestamp(Calendar timestamp) {
        this.timestamp = timestamp;
    }

}
