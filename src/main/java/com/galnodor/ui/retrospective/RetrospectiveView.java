package com.galnodor.ui.retrospective;

import nullability.NonNull2;

import android.net.Uri;

import java.util.ArrayList;

public interface RetrospectiveView {
    /**
     * Both summary strings must be non-null.
     */
    void showSummary(@NonNull2 String text, @NonNull2 String text1);

    void showPhotos(@NonNull2 ArrayList<Uri> photos);

    void showText(@NonNull2 String text);

    void showRetrospective();

}
