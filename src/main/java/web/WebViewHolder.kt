/*
 * Handles only the load action and casts data to String; other action names are ignored.
 */
package web

import android.webkit.WebView
import bridge.NativeBridgeHost

/**
 * The bridge host of a WebXView: "load" loads the given script or URL into the web view.
 */
class WebViewHolder(private val webView: WebView) : NativeBridgeHost {
    override fun invoke(action: String, data: Any?) {
        when (action) {
            "load" -> webView.loadUrl(data as String)
        }
    }
}
