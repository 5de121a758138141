/*
 * WebView client that reports page lifecycle events and errors to the host listener as Bundles,
 * checks connectivity when loads finish and before links are followed, and recovers from a crashed
 * renderer. onPageStarted clears hasError, onReceivedError may set it, and onPageFinished then
 * skips its connectivity check. Start and finish also call pageLoadCallback with true and false,
 * which WebXView uses to show and hide its loading indicators.
 */
package app.webview

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.http.SslError
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.api.webview.library.interfaces.SchemeHandler

class WebXClient(val webView: WebXView, val pageLoadCallback: (Boolean) -> Unit) : WebViewClient() {

    var listener: HostEventListener? = null

    var hasError: Boolean = false

    /**
     * Set after the first finished page and never cleared here, so the load time is measured only
     * once per client.
     */
    var hasEvaluatedLoadTime: Boolean = false

    /**
     * Maps a URL scheme, without the colon, to the handler that takes links of that scheme in
     * shouldOverrideUrlLoading.
     */
    val schemeHandlers = HashMap<String, SchemeHandler>()

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        if (!hasEvaluatedLoadTime) {
            hasEvaluatedLoadTime = true
            // This shows time in milliseconds.
            view.evaluateJavascript(
                "(function() { return window.performance.timing.domContentLoadedEventEnd - window.performance.timing.navigationStart; })();",
                PageLoadTimeCallback(this@WebXClient, url)
            )
        }

        // Runs only when no error was recorded for this load; no active network, or one with none
        // of the Wi-Fi, cellular or Ethernet transports, counts as offline.
        if (!hasError) {
            val connectivityManager =
                view.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val activeNetwork = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

            if (capabilities == null || (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && !capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_ETHERNET
                ))
            ) {
                (webView.webXViewListener as WebViewContainer?)?.showNoInternet()
            }
        }

        listener?.apply {
            dispatch(Bundle().apply { putString("url", url) }, "on_page_finished")
        }

        pageLoadCallback(false)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Each load starts without an error; one that fails sets it again.
        hasError = false

        pageLoadCallback(true)

        listener?.apply {
            dispatch(Bundle().apply { putString("url", url) }, "on_page_started")
        }
    }

    override fun onReceivedError(
        view: WebView, request: WebResourceRequest, error: WebResourceError
    ) {
        // Only main-frame failures with error code -2 change state: a user-tapped request that
        // isn't a redirect just reports no connection, while any other sets hasError and marks the
        // container offline, with a toast when it has a loading view.
        if (error.errorCode == -2 && request.isForMainFrame) {
            if (request.hasGesture() && !request.isRedirect) {
                listener?.dispatch(Bundle(), "no_internet_connection")
            } else {
                hasError = true
                if (webView.webXViewListener != null) {
                    val container = webView.webXViewListener as WebViewContainer
                    container.hasNoInternet = true
                    container.loadingView?.let {
                        Toast.makeText(
                            it.context,
                            "Something went wrong. Please reload on any issues faced",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
        // Every error, main-frame or not, is reported as on_error with the same keys that the HTTP
        // and SSL handlers use.
        listener?.dispatch(Bundle().apply {
            putString("error_type", "onReceivedError")
            putString("url", request.url.toString())
            putString("error_message", error.description.toString())
            putString("error_code", error.errorCode.toString())
        }, "on_error")

    }

    override fun onReceivedHttpError(
        view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        listener?.dispatch(Bundle().apply {
            putString("error_type", "onReceivedHttpError")
            putString("url", request.url.toString())
            putString("error_message", errorResponse.reasonPhrase)
            putString("error_code", errorResponse.statusCode.toString())
        }, "on_error")
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        super.onReceivedSslError(view, handler, error)
        listener?.dispatch(Bundle().apply {
            putString("error_type", "onReceivedSslError")
            putString("url", error.url)
            putString("error_message", error.toString())
            putString("error_code", error.primaryError.toString())

        }, "on_error")
    }

    override fun onRenderProcessGone(
        view: WebView?, detail: RenderProcessGoneDetail?
    ): Boolean {
        // Only a crash of this client's own view is handled here, and true reports it dealt with;
        // a renderer that ended without crashing, or another view, goes to the default handling.
        return if (detail?.didCrash() == true) {
            if (view == webView) {
                // A crashed view can't be used again: it is destroyed, and the activity is
                // recreated with a new one.
                (webView.parent as? ViewGroup)?.removeView(webView)
                webView.destroy()
                (webView.context as? Activity)?.recreate()
                true
            } else {
                super.onRenderProcessGone(view, detail)
            }
        } else {
            super.onRenderProcessGone(view, detail)
        }
    }

    override fun shouldInterceptRequest(
        view: WebView, request: WebResourceRequest
    ): WebResourceResponse? {
        // Nothing is intercepted; the default gives no response, so the WebView fetches normally.
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        // A link is followed only when an active network offers Wi-Fi, cellular or Ethernet;
        // otherwise the container shows its no-internet bar and the link is blocked by returning
        // true.
        val connectivityManager =
            view.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

        if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_ETHERNET
            ))
        ) {

            val url = request.url
            if (url.toString().startsWith("http://")) {
                val toSecureUrl = url.toString().substring(7)
                view.loadUrl("https://" + toSecureUrl)
                return true
            }
            val scheme = url.scheme
            if (scheme != null) {
                when {
                    // https links get the default handling; a scheme with no handler returns false
                    // so the WebView loads it itself; a handled scheme falls through to true after
                    // handle, so the WebView won't load it, and a null scheme also ends at true.
                    scheme == "https" -> return super.shouldOverrideUrlLoading(view, request)
                    schemeHandlers[scheme] == null -> return false
                    else -> schemeHandlers[scheme]?.handle(url)
                }
            }
        } else {
            (webView.webXViewListener as WebViewContainer?)?.showNoInternet()
        }
        return true
    }
}
