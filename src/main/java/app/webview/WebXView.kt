/*
 * WebView that sets itself up on each loadUrl: it creates the JavaScript bridge and the WebXClient
 * once, then refreshes the host listener, settings, download bridge and chrome client before
 * loading. The client reports load start and end through a callback that shows or hides the
 * container's loading view and progress bar. Host listeners have to be set before loadUrl, because
 * that is when they are copied into the bridge, client and download listener.
 */
package app.webview

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import app.jsbridge.JsBridge
import app.storage.NoOpUrlHandler
import app.storage.UrlIntentHandler
import io.paperdb.Paper
import web.WebViewHolder

class WebXView(context: Context) : WebView(context) {
    var webXViewListener: WebXViewListener? = null

    var listener: HostEventListener? = null

    private val context: Context = context

    /**
     * Handed to the bridge built in loadUrl as its way back into this view.
     */
    private val bridgeCallback = WebViewHolder(this)
    var javascriptBridge: JsBridge? = null

    private var webViewClient: WebXClient? = null

    fun setUserAgent(userAgent: String) {
        settings.userAgentString = "${settings.userAgentString}$userAgent"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun loadUrl(url: String) {
        Paper.init(context)

        if (javascriptBridge == null) {
            javascriptBridge = JsBridge(context, bridgeCallback)
            addJavascriptInterface(javascriptBridge!!, "AndroidBridge")
        }

        // Refreshed on every load, so a listener set between loads reaches the bridge; the client
        // keeps only the listener it had when first built.
        javascriptBridge?.listener = listener

        if (webViewClient == null) {
            webViewClient = WebXClient(this) { isRunning ->
                val container = this.webXViewListener as? WebViewContainer

                container?.loadingView?.let { loadingView ->
                    if (isRunning) {
                        loadingView.visibility = View.VISIBLE
                        loadingView.playAnimation()
                    } else {
                        loadingView.visibility = View.GONE
                        loadingView.pauseAnimation()
                    }
                }

                container?.progressBar?.let { progressBar ->
                    if (isRunning) {
                        progressBar.visibility = View.VISIBLE
                    } else {
                        progressBar.visibility = View.GONE
                    }
                }
            }
            webViewClient?.apply {
                // Links with these schemes go to the handlers instead of loading; other non-https
                // schemes are left to the WebView.
                schemeHandlers["tel"] = UrlIntentHandler(context, 1)
                schemeHandlers["whatsapp"] = UrlIntentHandler(context, 2)
                schemeHandlers["truecallersdk"] = NoOpUrlHandler()
                schemeHandlers["intent"] = UrlIntentHandler(context, 0)
                listener = this@WebXView.listener
            }

            setWebViewClient(webViewClient!!)
        }

        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        setDownloadListener(DownloadListenerBridge(listener))

        setWebChromeClient(WebXChromeClient(context))

        // Loaded last, so that the first page already has the bridge, the clients and the settings.
        super.loadUrl(url)
    }
}
