// Stand-in for AgentWeb (com.just.agentweb): its builder chain puts a real android.webkit.WebView
// into the given parent, loads the url, registers JavaScript objects, calls page functions through
// evaluateJavascript and destroys the WebView at the end of the page's life.
package com.just.agentweb

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled")
class AgentWeb private constructor(builder: AgentBuilder) {

    enum class SecurityType { STRICT_CHECK }

    val webCreator: WebCreator
    val jsInterfaceHolder: JsInterfaceHolder
    val jsAccessEntrace: JsAccessEntrace
    val webLifeCycle: WebLifeCycle

    init {
        val context = builder.fragment.requireActivity()
        val frame = FrameLayout(context)
        val webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        frame.addView(webView, -1, -1)
        builder.parent?.addView(frame, builder.layoutParams ?: ViewGroup.LayoutParams(-1, -1))
        webView.webViewClient = object : WebViewClient() {
            private var errorView: View? = null

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url
                if (url.scheme == "http" || url.scheme == "https") return false
                // A scheme another app handles is never opened (DISALLOW); one nobody handles is
                // left to the WebView unless unknown urls are intercepted.
                val handled = Intent(Intent.ACTION_VIEW, url).resolveActivity(context.packageManager) != null
                return handled || builder.interceptUnknownUrl
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (!request.isForMainFrame || builder.errorLayout == 0 || errorView != null) return
                val errorView = LayoutInflater.from(context).inflate(builder.errorLayout, frame, false)
                this.errorView = errorView
                frame.addView(errorView)
                val reload = if (builder.errorClickId == -1) errorView else errorView.findViewById<View>(builder.errorClickId)
                reload?.setOnClickListener {
                    frame.removeView(errorView)
                    this.errorView = null
                    webView.reload()
                }
            }
        }
        webCreator = WebCreator(webView)
        jsInterfaceHolder = JsInterfaceHolder(webView, builder.securityType == SecurityType.STRICT_CHECK)
        jsAccessEntrace = JsAccessEntrace(webView)
        webLifeCycle = WebLifeCycle(webView)
    }

    fun ready() = this

    fun go(url: String) = apply { webCreator.webView.loadUrl(url) }

    class AgentBuilder internal constructor(internal val fragment: Fragment) {
        internal var parent: ViewGroup? = null
        internal var layoutParams: ViewGroup.LayoutParams? = null
        internal var errorLayout = 0
        internal var errorClickId = -1
        internal var securityType: SecurityType? = null
        internal var interceptUnknownUrl = false

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        /** The stand-in draws no progress indicator, so there is none to close. */
        fun closeIndicator() = this

        /** clickId -1: a tap anywhere on the error view reloads the page. */
        fun setMainFrameErrorView(@LayoutRes layout: Int, clickId: Int) = apply {
            errorLayout = layout
            errorClickId = clickId
        }

        fun setSecurityType(type: SecurityType) = apply { securityType = type }

        /** DISALLOW, the only way offered, never opens another app from the page. */
        fun setOpenOtherPageWays(ways: DefaultWebClient.OpenOtherPageWays) = this

        fun interceptUnkownUrl() = apply { interceptUnknownUrl = true }

        fun createAgentWeb() = AgentWeb(this)
    }

    companion object {
        @JvmStatic
        fun with(fragment: Fragment) = AgentBuilder(fragment)
    }
}

class DefaultWebClient {
    enum class OpenOtherPageWays { DISALLOW }
}

class WebCreator(val webView: WebView)

/** Under STRICT_CHECK an object is added only if it exposes @JavascriptInterface methods. */
class JsInterfaceHolder(private val webView: WebView, private val strict: Boolean) {
    @SuppressLint("JavascriptInterface")
    fun addJavaObject(name: String, obj: Any) = apply {
        if (strict && obj.javaClass.methods.none { it.isAnnotationPresent(JavascriptInterface::class.java) }) {
            Log.e("AgentWeb", "$name has no @JavascriptInterface method; not added")
        } else {
            webView.addJavascriptInterface(obj, name)
        }
    }
}

/** Calls a page function: quickCallJs("f", "a", null) runs f("a",null). */
class JsAccessEntrace(private val webView: WebView) {
    fun quickCallJs(method: String, vararg params: String?) {
        val js = "$method(${params.joinToString(",") { if (it == null) "null" else JSONObject.quote(it) }})"
        if (Looper.myLooper() == Looper.getMainLooper()) webView.evaluateJavascript(js, null)
        else webView.post { webView.evaluateJavascript(js, null) }
    }
}

class WebLifeCycle(private val webView: WebView) {
    fun onDestroy() {
        webView.stopLoading()
        (webView.parent?.parent as? ViewGroup)?.removeView(webView.parent as View)
        webView.destroy()
    }
}
