package com.galnodor.ui.pix;

import nullability.NonNull2;

public interface PixView {
    void showPixAmount(@NonNull2 String type, double amount);

    void hidePix();

    void showPixCopied();

    /**
     * statusMessage is passed as an int, not as text.
     */
    void showPixStatus(int statusMessage);

    void showPixError();
}
