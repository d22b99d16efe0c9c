/*
 * Pix payment view showing a code and amount, copy confirmation, a status by int id, or an error.
 */
package com.galnodor.ui.pix;

import androidx.annotation.NonNull;

public interface PixView {
    void showPixAmount(@NonNull String code, double amount);

    void hidePix();

    void showPixCopied();

    void showPixStatus(int statusMessage);

    void showPixError();
}
