/*
 * Opens a URL from an Intent extra in a WebView under a title bar, and uses the "title" extra as
 * the bar text. newIntent builds the Intent for any subclass, so ProtocolActivity reuses the same
 * extra keys. initTitle sets the title, initViews applies the WebView settings and loadData loads
 * the page. Back steps through the WebView's history before it closes the screen.
 */
package com.beldera.app.v.common.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.webkit.WebViewClient
import com.beldera.app.base.activity.BaseTitleActivity
import com.beldera.app.databinding.ActivityWebBinding

/** A web page under a title bar; pages may run JavaScript. Extras: "title", "url". */
open class WebActivity : BaseTitleActivity<ActivityWebBinding>() {

    companion object {
        @JvmStatic
        fun start(context: Context, title: String, url: String) =
            context.startActivity(newIntent(context, WebActivity::class.java, title, url))

        internal fun newIntent(context: Context, cls: Class<*>, title: String, url: String) =
            Intent(context, cls).putExtra("title", title).putExtra("url", url)
    }

    override fun initTitle() {
        super.initTitle()
        setTitleVisible(intent.getStringExtra("title") ?: "")
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        dataBinding.webView.settings.javaScriptEnabled = true
        dataBinding.webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        dataBinding.webView.webViewClient = WebViewClient()
    }

    override fun loadData() {
        dataBinding.webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (dataBinding.webView.canGoBack()) dataBinding.webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        dataBinding.webView.destroy()
        super.onDestroy()
    }
}
