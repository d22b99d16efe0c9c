package com.galnodor.ui.chat;

import nullability.NonNull2;

public interface ChatView {
    /**
     * Takes a float, so fractional progress values pass through unrounded.
     */
    void setProgress(float progress);

    void hideTyping();

    void showMessage(@NonNull2 String message);

    void clearInput();

}
