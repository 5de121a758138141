/*
 * Turns each WebView download request into a Bundle, keyed by the callback's parameter names, and
 * hands it to the host listener as a "download" event; with no listener the request is dropped.
 */
package app.webview

import android.os.Bundle
import android.webkit.DownloadListener

class DownloadListenerBridge(val listener: HostEventListener?) : DownloadListener {
    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ) {
        val download = Bundle().apply {
            putString("url", url)
            putString("userAgent", userAgent)
            putString("contentDisposition", contentDisposition)
            putString("mimetype", mimetype)
            putLong("contentLength", contentLength)
        }
        listener?.dispatch(download, "download")
    }
}
