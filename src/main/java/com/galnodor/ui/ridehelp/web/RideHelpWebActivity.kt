/*
 * Opens the WebHelpLink passed through createIntent. The title goes to the toolbar and the url to
 * the web view, whose client hides the loader when a page finishes.
 */
package com.galnodor.ui.ridehelp.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galnodor.databinding.WebPageBinding
import com.galnodor.ui.base.BaseActivity
import com.galnodor.utils.ViewUtils

/** Shows a ride's help page ([WebHelpLink]) in a web view, with a loader until it has loaded. */
class RideHelpWebActivity : BaseActivity(), RideHelpWebView {

    private lateinit var binding: WebPageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WebPageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backPress.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Without a link the screen finishes at once, before anything loads.
        val link = intent.getSerializableExtra(EXTRA_LINK) as WebHelpLink? ?: return finish()
        openHelpLink(link.title, link.url, link.action)
    }

    override fun openHelpLink(title: String, url: String, action: WebHelpLink.WebHelpAction) {
        binding.pageToolbarTitle.text = title
        // Set before loadUrl so the first page's finish is seen; later pages or redirects hide the
        // already hidden loader again.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) = onPageLoaded()
        }
        binding.webView.loadUrl(url)
    }

    override fun onPageLoaded() {
        ViewUtils.hide(binding.containerLoadingAddCard)
    }

    companion object {
        private const val EXTRA_LINK = "link"

        /**
         * The link travels as a Serializable extra under EXTRA_LINK and is read back in onCreate.
         */
        fun createIntent(context: Context, link: WebHelpLink): Intent =
            Intent(context, RideHelpWebActivity::class.java).putExtra(EXTRA_LINK, link)
    }
}
