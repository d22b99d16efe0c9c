/*
 * Shows the settings screen and leaves the decisions to SettingsPresenter, which reads the session
 * config and calls back into this view to reveal the confirmation-code card and the privacy and
 * terms rows. The binding is inflated before the presenter is built, because the presenter makes
 * those callbacks synchronously during onCreate and they write to the binding's views. The other
 * rows start the profile, confirmation-code and configuration activities, and the legal rows open
 * their links in a browser.
 */
package com.galnodor.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galnodor.R
import com.galnodor.databinding.ActivitySettingsBinding
import com.galnodor.ui.account.profile.ProfileActivity
import com.galnodor.ui.base.BaseActivity
import com.galnodor.ui.configuration.ConfigActivity
import com.galnodor.ui.confirmationcode.ConfirmationCodeActivity
import com.galnodor.utils.show

class SettingsActivity : BaseActivity(), SettingsView {
    private lateinit var presenter: SettingsPresenter
    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        presenter = SettingsPresenter(this, mobApplication.sessionManager)
        presenter.showConfirmationCodeIfNeeded()
        presenter.loadTermsAndPrivacy()
        setupClickListeners()
    }

    /**
     * An empty string gets neither show() nor a click listener, so that row stays in whatever
     * state the layout gives it.
     */
    override fun setLegalLinks(privacy: String, terms: String) {
        if (!privacy.isEmpty()) {
            binding.settingsPrivacy.show()
            binding.settingsPrivacy.setOnClickListener { openPrivacyLink(privacy) }
        }
        if (!terms.isEmpty()) {
            binding.settingsTerms.show()
            binding.settingsTerms.setOnClickListener { openTermsLink(terms) }
        }
    }

    override fun showConfirmationCodeCard() {
        binding.settingsConfirmationCode.show()
    }

    private fun setupClickListeners() {
        binding.cvBack.setOnClickListener { onBackClicked() }
        binding.cvProfile.setOnClickListener { openProfile() }
        binding.settingsConfirmationCode.setOnClickListener { openConfirmationCode() }
        binding.cvUnitConversion.setOnClickListener { openConfig() }
    }

    private fun onBackClicked() {
        onBackPressed()
    }

    private fun openPrivacyLink(privacy: String) {
        openUrl(privacy)
    }

    private fun openTermsLink(terms: String) {
        openUrl(terms)
    }

    /**
     * resolveActivity returns null when no installed app handles ACTION_VIEW for this URI; calling
     * startActivity in that case would throw ActivityNotFoundException, so a message is shown
     * instead.
     */
    private fun openUrl(url: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (browserIntent.resolveActivity(packageManager) != null) {
            startActivity(browserIntent)
        } else {
            showMessage(R.string.err_no_browser_app_found)
        }
    }

    private fun openProfile() {
        val intent = Intent(this, ProfileActivity::class.java)
        startActivity(intent)
    }

    private fun openConfirmationCode(){
        val intent = Intent(this, ConfirmationCodeActivity::class.java)
        startActivity(intent)
    }

    private fun openConfig() {
        val intent = Intent(this, ConfigActivity::class.java)
        startActivity(intent)
    }
}
