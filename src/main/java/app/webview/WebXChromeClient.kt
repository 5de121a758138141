/*
 * Chrome client that shows page alerts as native dialogs and, whenever a page title arrives,
 * injects a script that reports paint and layout-shift timings. The script calls AndroidBridge,
 * the JavaScript interface that WebXView registers under that name before any page loads.
 */
package app.webview

import android.app.AlertDialog
import android.content.Context
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.storage.DialogDismissListener
import com.api.webview.library.handlers.MessageHandler

class WebXChromeClient(context: Context) : WebChromeClient() {

    private val alertHelper = MessageHandler(context)

    /**
     * Returning true tells the WebView the alert is shown here; setCancelable(false) leaves OK as
     * the only way to close it.
     */
    override fun onJsAlert(
        view: WebView?, url: String?, message: String, result: JsResult?
    ): Boolean {
        val builder = AlertDialog.Builder(alertHelper.context)
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", DialogDismissListener())
        // OK closes the dialog, and its close confirms the alert, so that the page's script goes on.
        builder.setOnDismissListener { result?.confirm() }
        builder.create().show()
        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
    }

    /**
     * Runs for every title the page reports, so each one registers another observer; buffered:
     * true also delivers entries recorded before the observer existed.
     */
    override fun onReceivedTitle(view: WebView, title: String?) {
        val js = """const observer = new PerformanceObserver((list) => {
    console.log('>>>>>', list.getEntries());
    for (const entry of list.getEntries()) {
        if (entry.entryType === 'paint' && entry.name === 'first-contentful-paint') {
            const paintTime = entry.startTime;
            window.AndroidBridge.onFCP(paintTime)
        }
        else if (entry.entryType === 'layout-shift') {
            const layoutShiftScore = entry.value;
            window.AndroidBridge.onCLS(layoutShiftScore)
        }
    }
});

observer.observe({ type: 'paint', buffered: true });
observer.observe({ type: 'layout-shift', buffered: true });"""
        view.evaluateJavascript(js, null)
    }
}
