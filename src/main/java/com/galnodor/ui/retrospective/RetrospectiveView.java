/*
 * Retrospective screen contract: a summary from two strings, a list of photo Uris, a text, and the
 * whole retrospective.
 */
package com.galnodor.ui.retrospective;

import androidx.annotation.NonNull;

import android.net.Uri;

import java.util.ArrayList;

public interface RetrospectiveView {
    void showSummary(@NonNull String text, @NonNull String text1);

    void showPhotos(@NonNull ArrayList<Uri> photos);

    void showText(@NonNull String text);

    void showRetrospective();

}
