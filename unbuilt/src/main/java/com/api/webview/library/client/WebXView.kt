/*
 * A WebView that configures itself on each loadUrl. It attaches a JsBridge under the name
 * "AndroidBridge" and a WebXClient with built-in scheme handlers, enables JavaScript and DOM
 * storage, and sets a download listener and a chrome client. Listeners set on it are passed on to
 * the client and the bridge. The client calls back into showNoInternetErrorView and showErrorView,
 * which forward to the WebXViewListener. Scheme handlers can be added or removed only after the
 * first loadUrl has created the client.
 */
package com.api.webview.library.client

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView

import com.api.webview.library.bridge.JsBridge
import com.api.webview.library.handlers.IntentSchemeHandler
import com.api.webview.library.handlers.TelSchemeHandler
import com.api.webview.library.handlers.TrueCallerSchemeHandler
import com.api.webview.library.handlers.WhatsAppSchemeHandler
import com.api.webview.library.handlers.WorkHandler
import com.api.webview.library.interfaces.SchemeHandler

import io.paperdb.Paper

@SuppressLint("SetJavaScriptEnabled")
class WebXView : WebView {

    private var showDefaultProgress: Boolean = false

    /**
     * Holds the last URL passed to loadUrl.
     */
    private var url: String = ""

    private var workHandler: WorkHandler

    private var jsBridge: JsBridge? = null

    private var webXClientListener: WebViewComponent.WebXClientListener? = null

    private var webXChromeClient: WebXChromeClient? = null
    private var webXViewListener: WebXViewListener? = null
    private val context: Context

    private var webXClient: WebXClient? = null

    constructor(context: Context) : super(context) {
        this.context = context
        this.workHandler = WorkHandler(context)
    }

    constructor(context: Context, showDefaultProgress: Boolean) : super(context) {
        this.context = context
        this.showDefaultProgress = showDefaultProgress
        this.workHandler = WorkHandler(context)
    }

    interface WebXViewListener {
        fun toggleProgress(showProgress: Boolean)
        fun showNoInternetSnackBar()
        fun showErrorView()
    }

    fun getWebXViewListener(): WebXViewListener? {
        return webXViewListener
    }

    fun setWebXViewListener(webXViewListener: WebXViewListener?) {
        this.webXViewListener = webXViewListener
    }

    /**
     * Runs init before every load. Settings and the download listener are reapplied each time,
     * while the bridge and the client are created only once.
     */
    override fun loadUrl(url: String) {
        this.url = url
        init()
        super.loadUrl(url)
    }

    /**
     * Lets the JsBridge ask for navigation: a "load" action with a String result loads that URL
     * through loadUrl, and other actions are ignored.
     */
    private val callback: (String, Any?) -> Unit = { action, result ->
        when (action) {
            "load" -> {
                loadUrl(result as String)
            }
        }
    }

    private fun init() {
        Paper.init(context)
        if (jsBridge == null) {
            jsBridge = JsBridge(context, callback = callback)
            addJavascriptInterface(jsBridge!!, "AndroidBridge")
        }
        // Passed again on every init, so a listener set after the bridge was created still reaches
        // it.
        jsBridge?.setWebXClientListener(webXClientListener)

        if (webXClient == null) {

            // The client's loading flag toggles the WebXViewListener's progress; the built-in
            // handlers below cover tel, whatsapp, truecallersdk and intent links.
            webXClient = WebXClient(this) { isLoading ->
                webXViewListener?.toggleProgress(isLoading)
            }
            webXClient!!.addSchemeHandler("tel", TelSchemeHandler(context))
            webXClient!!.addSchemeHandler("whatsapp", WhatsAppSchemeHandler(context))
            webXClient!!.addSchemeHandler("truecallersdk", TrueCallerSchemeHandler(context))
            webXClient!!.addSchemeHandler("intent", IntentSchemeHandler(context))
            webXClient!!.setWebXClientListener(webXClientListener)
            webViewClient = webXClient!!
        }

        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Pages are always fetched from the network, never from the cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        setLayerType(LAYER_TYPE_HARDWARE, null)

        setDownloadListener(DownloadXListener(webXClientListener))

        if (webXChromeClient == null) {
            webChromeClient = WebXChromeClient(context)
        }
    }

    /**
     * Has no effect before the first loadUrl, because the client does not exist yet.
     */
    fun addSchemeHandler(scheme: String, schemeHandler: SchemeHandler) {
        webXClient?.addSchemeHandler(scheme, schemeHandler)
    }

    fun removeSchemeHandler(scheme: String) {
        webXClient?.removeSchemeHandler(scheme)
    }

    fun setUserAgent(userAgent: String) {
        // Appends to the existing user agent instead of replacing it, so each call adds another
        // suffix.
        settings.userAgentString += userAgent
    }

    /**
     * If this is called before the first loadUrl, the listener is kept and handed to the client
     * and the bridge when init creates them.
     */
    fun setListener(listener: WebViewComponent.WebXClientListener) {
        webXClientListener = listener
        webXClient?.setWebXClientListener(listener)
        listener.showProgress(true)
    }

    fun showNoInternetErrorView() {
        webXViewListener?.showNoInternetSnackBar()
    }

    fun showErrorView() {
        webXViewListener?.showErrorView()
    }

}
