/*
 * Frame layout that holds a WebXView with an optional loading view, progress bar and bottom
 * message bar, and passes back presses, messages, cookies and client setup on to the web view.
 * Messages go through showMessage, which attaches or reuses one TextView and always posts a
 * DelayedAction that removes it 3 seconds later. Offline state lives in hasNoInternet:
 * showNoInternet and WebXClient set it, and DelayedAction clears it when the connection returns.
 * webView and the optional views start null and are never assigned here; while they are null,
 * calls that use them do nothing.
 */
package app.webview

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.loading.LoadingView
import com.sylavia.thyrocare.R
import org.json.JSONObject
import java.net.MalformedURLException
import java.net.URL

class WebViewContainer(context: Context) : FrameLayout(context), WebXViewListener {
    var errorView: TextView? = null
    var webView: WebXView? = null
    var progressBar: ProgressBar? = null
    var loadingView: LoadingView? = null
    var hasNoInternet: Boolean = false

    /**
     * Also pushed to the current web view, which hands it on to its bridge and clients at its next
     * loadUrl.
     */
    var listener: HostEventListener? = null
        set(value) {
            webView?.listener = value
            field = value
        }

    /**
     * Shows the progress bar if it is already a child; otherwise attaches it centred at its own
     * size. Does nothing while progressBar is null.
     */
    fun showProgressBar() {
        if (progressBar != null) {
            for (i in 0 until childCount) {
                if (getChildAt(i) == progressBar) {
                    progressBar!!.visibility = VISIBLE
                    return
                }
            }
        }

        if (progressBar != null) {
            val params = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER

            progressBar!!.layoutParams = params
            addView(progressBar)
        }
    }

    fun canGoBack(): Boolean = webView?.canGoBack() == true

    /**
     * Runs the page's own onBackPress first; BackPressCallback goes back in the history, or
     * closes the activity, when the page leaves it unhandled.
     */
    fun goBack() {
        webView?.evaluateJavascript("javascript:onBackPress()", BackPressCallback(this))
    }

    fun sendToWebView(msg: String) {
        Log.d("AppInbox", "sending to webview: $msg")
        // JSONObject.quote turns msg into an escaped, double-quoted JavaScript string literal, so
        // quotes or newlines in it can't break the call to the page's updateFromNative; the result
        // is ignored.
        webView?.evaluateJavascript("javascript: updateFromNative(${JSONObject.quote(msg)})", null)
    }

    /*
    * Shows the no internet error message
    * */
    fun showNoInternet() {
        hasNoInternet = true
        val message = (context.getString(R.string.no_internet_message))
        showMessage(R.color.error_red, message)
        listener?.dispatch(null, "no_internet_connection")
    }

    /*
    * Shows the message at the bottom of the screen
    * */
    fun showMessage(color: Int, text: String) {
        // Scans the children because errorView can still be set after an earlier DelayedAction has
        // removed it from the layout.
        var found = false

        if (errorView != null) {
            for (i in 0 until childCount) {
                if (getChildAt(i) == errorView) {
                    found = true
                    break
                }
            }
        }

        // the bar is already attached: it takes the new colour and text
        if (found) {
            errorView?.visibility = VISIBLE
            errorView?.setBackgroundColor(ContextCompat.getColor(context, color))
            errorView?.text = text
        } else {
            val params = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.BOTTOM

            // Builds a full-width bar at the bottom. Inside apply, addView is the container's,
            // since TextView has none, so the bar is attached as it is built, and text is the
            // parameter rather than the view's own property.
            errorView =
                TextView(context).apply {
                    setBackgroundColor(ContextCompat.getColor(context, color))
                    gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(context, R.color.white))
                    setTextSize(16f)
                    setPadding(20, 20, 20, 20)
                    this.text = text
                    addView(this, params)
                }
        }

        // Each call posts its own removal, so the earliest one pending wins: a second message
        // shown 2 seconds after the first disappears 1 second later.
        postDelayed(DelayedAction(this, NONE), 3000)
    }

    companion object {
        /**
         * Action code that makes DelayedAction only remove the message bar.
         */
        const val NONE = 0
    }

    /**
     * Set extra cookies for the webview
     */
    fun setCookie(cookies: HashMap<String, String>) {
        for (key in cookies) {
            val cookieManager = CookieManager.getInstance()
            var url = webView?.url
            try {
                val parsedUrl = URL(url)
                url = "${parsedUrl.protocol}://${parsedUrl.host}"
            } catch (_: MalformedURLException) {
            }
            cookieManager.setCookie(url, "${key.key}=${key.value}")
        }
    }

    /**
     * Sets a DownloadXListener implementation
     * @param listener DownloadXListener
     */
    fun setDownloadListener(listener: DownloadListener) {
        // Only DownloadListenerBridge is accepted and any other type throws; with no web view, an
        // accepted listener is dropped.
        if (listener is DownloadListenerBridge) {
            webView?.setDownloadListener(listener)
        } else {
            throw Exception("The DownloadListener should be a type of com.api.webview.library.client.DownloadXListener. Please extend the DownloadXListener class the add your custom functions")
        }
    }

    /*
    * Sets the error page of the web view
    * */
    fun setErrorPage(url: String) {
        webView?.loadUrl(url)
    }

    /**
     * Appends the extra user agent to the existing agent
     * @param userAgent String
     */
    fun setUserAgent(userAgent: String) {
        // No separator is added: "A" plus "B" gives "AB", so callers supply any leading space.
        webView?.settings?.userAgentString =
            "${webView?.settings?.userAgentString}$userAgent"
    }

    /**
     * Sets a Web Chrome Client implementation
     * @param client WebChromeClient
     */
    fun setWebChromeClient(client: WebChromeClient) {
        // Both client setters below follow the download listener's rule: only the package's own
        // client type is accepted, and anything else throws.
        if (client is WebXChromeClient) {
            webView?.setWebChromeClient(client)
        } else {
            throw Exception("The Web Chrome Client should be a type of com.api.webview.library.client.WebXChromeClient. Please extend the WebXChromeClient class the add your custom functions")
        }
    }

    /**
     * Sets a Web View Client implementation
     * @param client WebViewClient
     */
    fun setWebViewClient(client: WebViewClient) {
        if (client is WebXClient) {
            webView?.setWebViewClient(client)
        } else {
            throw Exception("The WebView Client should be a type of com.api.webview.library.client.WebXClient. Please extend the WebXClient class the add your custom functions")
        }
    }
}
