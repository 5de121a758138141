/*
 * Routes a WebView's page events to a listener and a loading callback, and decides which link
 * navigations the WebView handles itself. onPageStarted and onPageFinished bracket each load with
 * block(true) and block(false) and send "on_page_started" and "on_page_finished" actions, while
 * the error callbacks send "on_error" bundles. shouldOverrideUrlLoading filters navigation: with
 * no network it shows the no-internet view, it rewrites http to https, and it passes other schemes
 * to handlers registered by scheme name. The isErrorViewVisible flag is shared: onReceivedError
 * sets it, onPageStarted clears it and onPageFinished reads it.
 */
package com.api.webview.library.client

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi

import com.api.webview.library.interfaces.SchemeHandler
import com.api.webview.library.utility.ConnectionUtils

import java.io.IOException

import kotlin.text.Charsets

/**
 * block receives true when a page starts loading and false when it finishes; WebXView uses it to
 * toggle its progress indicator.
 */
class WebXClient(
    private val webXView: WebXView,
    private val block: (isLoading: Boolean) -> Unit
) : WebViewClient() {

    /**
     * Guards the load-time report so that only the first page this client finishes reports it.
     */
    private var pageLoaded = false
    private var webXClientListener: WebViewComponent.WebXClientListener? = null
    /**
     * Keyed by URI scheme without the colon, such as "tel"; adding the same scheme again replaces
     * the earlier handler.
     */
    private val schemeHandlers = HashMap<String, SchemeHandler>()

    /**
     * Set when a main-frame error has shown the error view, so onPageFinished does not also show
     * the no-internet view for that load.
     */
    private var isErrorViewVisible: Boolean = false

    fun setWebXClientListener(webXClientListener: WebViewComponent.WebXClientListener?) {
        this.webXClientListener = webXClientListener
    }

    fun addSchemeHandler(scheme: String, handler: SchemeHandler) {
        schemeHandlers[scheme] = handler
    }

    fun removeSchemeHandler(scheme: String) {
        schemeHandlers.remove(scheme)
    }

    @SuppressLint("NewApi")
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Each load starts without an error view; one that fails shows it again.
        isErrorViewVisible = false
        block(true)
        webXClientListener?.let { listener ->
            listener.performAction("on_page_started", Bundle().apply {
                putString("url", url)
            })
        }
    }




    @RequiresApi(Build.VERSION_CODES.M)
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        if (!pageLoaded) {
            pageLoaded = true
            // Reports the DOM content loaded time of the first page
            view.evaluateJavascript("(function() { return window.performance.timing.domContentLoadedEventEnd - window.performance.timing.navigationStart; })();") { value ->
                try {
                    // The script result arrives as a string: "1234" becomes 1234 ms, while a
                    // non-numeric result such as "null" throws and is dropped. Because pageLoaded
                    // is already true, no later page retries the report.
                    val loadTime = value.toLong()
                    webXClientListener?.getPageLoadTime(loadTime, url)
                } catch (e: NumberFormatException) {
                }
            }
        }
        // Skipped when an error view is already shown; otherwise a page that finished while
        // offline shows the no-internet view.
        if (!isErrorViewVisible) {
            if (!ConnectionUtils.isNetworkConnected(view.context)) {
                webXView.showNoInternetErrorView()
            }
        }
        webXClientListener?.showProgress(false, null)

        webXClientListener?.let { listener ->
            listener.performAction("on_page_finished", Bundle().apply {
                putString("url", url)
            })
        }
        block(false)
    }

    /**
     * Returning true stops the WebView from loading the URL; returning false lets it load the URL
     * itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // While offline, every navigation is cancelled and the no-internet view is shown instead.
        if (!ConnectionUtils.isNetworkConnected(view.context)) {
            webXView.showNoInternetErrorView()
            return true
        }
        request.url.let { uri ->
            // Upgrade plain http links to https
            if (uri.toString().startsWith("http://")) {
                val loadUrl = "https://" + uri.toString().substring(7)
                view.loadUrl(loadUrl)
                return true
            }

            val scheme = uri?.scheme ?: return true
            // https gets the default behaviour. Any other scheme with a registered handler is
            // consumed by that handler; a scheme without one returns false, so the WebView loads
            // it itself.
            return when (scheme) {
                "https" -> super.shouldOverrideUrlLoading(view, request)
                else -> {
                    val handler = schemeHandlers[scheme]
                    if (handler != null) {
                        handler.handle(uri)
                        true
                    } else {
                        false
                    }
                }
            }
        }
    }

    override fun shouldInterceptRequest(
        view: WebView, request: WebResourceRequest
    ): WebResourceResponse? {
        return super.shouldInterceptRequest(view, request)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedHttpError(
        view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        webXClientListener?.let { listener ->
            listener.performAction("on_error", Bundle().apply {
                putString("error_type", "onReceivedHttpError")
                putString("url", request.url.toString())
                putString("error_message", errorResponse.reasonPhrase)
                putString("error_code", errorResponse.statusCode.toString())
            })
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // A main-frame failure with code -2 has two outcomes. If the user tapped a link that was
        // not a redirect, the listener gets "no_internet_connection". Otherwise the error view is
        // shown and marked visible. Every error is still reported as "on_error" below.
        if ((error.errorCode == -2) && request.isForMainFrame) {
            if (request.hasGesture() && !request.isRedirect) {
                webXClientListener?.performAction("no_internet_connection", Bundle())
            } else {
                isErrorViewVisible = true
                webXView.showErrorView()
            }
        }
        webXClientListener?.let { listener ->
            listener.performAction("on_error", Bundle().apply {
                putString("error_type", "onReceivedError")
                putString("url", request.url.toString())
                putString("error_message", error.description.toString())
                putString("error_code", error.errorCode.toString())
            })
        }
    }

    /**
     * Only reports the error to the listener; how the load proceeds is left to the base class.
     */
    @SuppressLint("WebViewClientOnReceivedSslError")
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        super.onReceivedSslError(view, handler, error)
        webXClientListener?.let { listener ->
            listener.performAction("on_error", Bundle().apply {
                putString("error_type", "onReceivedSslError")
                putString("url", error.url)
                putString("error_message", error.toString())
                putString("error_code", error.primaryError.toString())
            })
        }
    }

    /**
     * Reads the error.html asset into a string, sizing the buffer from available() and filling it
     * with one read; on IOException it returns a fixed fallback text.
     */
    private fun loadErrorHtml(view: View): String {
        return try {
            val inputStream = view.context.assets.open("error.html")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charsets.UTF_8)
        } catch (e: IOException) {
            e.printStackTrace()
            "Error loading HTML"
        }
    }

    /**
     * Returning true tells the system this client dealt with the gone renderer. Only a crash of
     * the owned webXView is handled here; other views and non-crash exits go to the base class.
     */
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
        return if (detail != null && detail.didCrash()) {
            if (view == webXView) {
                // A crashed view can't be used again: it is destroyed, and the activity is
                // recreated with a new one.
                (webXView.parent as? ViewGroup)?.removeView(webXView)
                webXView.destroy()
                (webXView.context as? Activity)?.recreate()
                true
            } else {
                super.onRenderProcessGone(view, detail)
            }
        } else {
            super.onRenderProcessGone(view, detail)
        }
    }
}
