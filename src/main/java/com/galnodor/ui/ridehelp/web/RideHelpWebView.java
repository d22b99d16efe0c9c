package com.galnodor.ui.ridehelp.web;

import base.BaseView;
import nullability.NonNull2;

public interface RideHelpWebView extends BaseView {

    /**
     * title, url and action are all required.
     */
    void openHelpLink(@NonNull2 String title, @NonNull2 String url, @NonNull2 WebHelpLink.WebHelpAction action);

    void onPageLoaded();
}
