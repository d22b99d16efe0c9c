/*
 * Presenters reach any screen's user messages through this single string-resource call.
 */
package com.galnodor.ui.base;

import androidx.annotation.StringRes;

/**
 * What every screen offers its presenter: a short message to the user.
 */
public interface BaseView {

    void showMessage(@StringRes int messageRes);
}
