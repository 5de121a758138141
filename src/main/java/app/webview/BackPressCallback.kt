/*
 * Acts on what the page's onBackPress script returned: a blank or "null" result means the page
 * left back unhandled, so the history goes back or the activity closes; any other value does
 * nothing.
 */
package app.webview

import android.webkit.ValueCallback

class BackPressCallback(val container: WebViewContainer) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        val webView = container.webView
        if (value.isBlank() || value == "null") {
            if (webView != null && webView.canGoBack()) {
                webView.goBack()
            } else {
                container.listener?.dispatch(null, "close_activity")
            }
        }
    }
}
