/*
 * Settings screen contract: receives legal links, shows the confirmation-code card.
 */
package com.galnodor.ui.settings;

import com.galnodor.ui.base.BaseView;

public interface SettingsView extends BaseView {
    void setLegalLinks(String privacy, String terms);

    void showConfirmationCodeCard();
}
