/*
 * Takes the page-load duration that WebXClient's script returns and pushes it, with the page URL,
 * as a "page_load_time" event through CleverTapManager.
 */
package app.webview

import android.webkit.ValueCallback
import com.sylavia.thyrocare.claverTap.CleverTapManager

class PageLoadTimeCallback(val client: WebXClient, val pageUrl: String) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        try {
            // A result such as "1234" becomes 1234; "null" or any non-integer text throws, and the
            // event is skipped.
            val time = value.toLong()
            if (client.listener != null) {
                val tracker = CleverTapManager.getInstance()
                val params = HashMap<String, Any>().apply {
                    put("url", pageUrl)
                    put("time", time)
                }
                tracker.pushEvent("page_load_time", params)
            }
        } catch (_: NumberFormatException) {
        }
    }
}
