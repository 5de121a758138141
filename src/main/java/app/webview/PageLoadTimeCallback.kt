package app.webview

import android.webkit.ValueCallback
import app.analytics.AnalyticsTracker

class PageLoadTimeCallback(val client: WebXClient, val pageUrl: String) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        try {
            val time = value.toLong()
            if (client.listener != null) {
                val tracker = AnalyticsTracker.getInstance()
                if (tracker != null) {
                    val params = if (AnalyticsTracker.getInstance() != null) {
                        AnalyticsTracker.params().apply {
                            put("url", pageUrl)
                            put("time", time)
                        }
                    } else {
                        null
                    }
                    tracker.sendEvent("page_load_time", params)
                }
            }
        } catch (_: NumberFormatException) {
        }
    }
}
