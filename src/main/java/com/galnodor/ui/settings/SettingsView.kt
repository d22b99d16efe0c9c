package com.galnodor.ui.settings

import com.galnodor.ui.base.BaseView

interface SettingsView : BaseView {
    fun setLegalLinks(privacy: String, terms: String)

    fun hideConfirmationCodeCard()
}
