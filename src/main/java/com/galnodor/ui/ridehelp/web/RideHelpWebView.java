/*
 * Adds to BaseView opening a help link by title, URL and action, and a callback for when the page
 * has loaded.
 */
package com.galnodor.ui.ridehelp.web;

import com.galnodor.ui.base.BaseView;
import androidx.annotation.NonNull;

public interface RideHelpWebView extends BaseView {

    void openHelpLink(@NonNull String title, @NonNull String url, @NonNull WebHelpLink.WebHelpAction action);

    void onPageLoaded();
}
