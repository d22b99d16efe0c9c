/*
 * Shows the signed-in client's id with buttons to share a referral message, copy the id, or go
 * back. onCreate must assign binding and set it as content before initViews wires the views.
 * Sharing and copying both read the id back from the on-screen text, not from the session manager.
 */
package com.galnodor.ui.share

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.databinding.ActivityShareBinding
import com.galnodor.utils.ClipboardHelper

class ShareActivity : AppCompatActivity() {

    private lateinit var binding: ActivityShareBinding

    private fun initViews() {
        with(binding) {
            val sessionManager = (application as MobAppsApplication).sessionManager
            clientIdText.text = sessionManager.clientId

            supportActionBar?.apply {
                setDisplayShowHomeEnabled(true)
                setDisplayHomeAsUpEnabled(true)
            }

            // The layout's own invite text stays unless the launching intent carries
            // REFERRAL_MESSAGE.
            if (intent.hasExtra("REFERRAL_MESSAGE")) {
                invite.text = intent.getStringExtra("REFERRAL_MESSAGE")
            }

            share.setOnClickListener { shareText() }
            copyId.setOnClickListener { copyIdToClipboard() }
            backButton.setOnClickListener { onBackPressed() }
        }
    }

    private fun copyIdToClipboard() {
        val clipboardHelper = ClipboardHelper(this)
        // The copied value is the text currently shown, labelled idClient on the clipboard.
        clipboardHelper.copyToClipboard(binding.clientIdText.text.toString(), "idClient")
    }

    private fun shareText() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // The referral_link string takes three arguments: the client id, the package name, then
        // the client id again.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.referral_link, binding.clientIdText.text, packageName, binding.clientIdText.text))
        sendIntent.type = "text/plain"
        // A chooser with a null title lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(sendIntent, null))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(ActivityShareBinding.inflate(layoutInflater)) {
            binding = this
            setContentView(root)
        }

        initViews()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up in the action bar behaves the same as the back button.
        onBackPressed()
        return true
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, ShareActivity::class.java)
        }
    }

}
