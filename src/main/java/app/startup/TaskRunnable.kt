/*
 * Rechecks connectivity when the offline page retries. If the device is online, it switches back
 * to the regular web view and sets it up; otherwise it shows a short toast and leaves the offline
 * page in place. The connectivity test matches the launch sequence, so only Wi-Fi, cellular or VPN
 * transports count.
 */
package app.startup

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import com.sylavia.thyrocare.MainActivity

/**
 * One Runnable serves many tasks. kind picks the handler, and the three fields are cast to that
 * handler's types, so a mismatched set throws ClassCastException. Kind 0 is the offline page's
 * retry.
 */
class TaskRunnable(private val activity: Any?, private val webView: Any?, private val container: Any?, private val kind: Int) : Runnable {

    /**
     * For any kind other than 0, run does nothing.
     */
    override fun run() {
        when (this.kind) {
            0 -> runMain()
        }
    }

    private fun runMain() {
        val context = this.activity as MainActivity
        val webView = this.webView as WebView
        val container = this.container as FrameLayout

        val connectionManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectionManager.activeNetwork
        val networkCapabilities = if (activeNetwork != null) {
            connectionManager.getNetworkCapabilities(activeNetwork)
        } else {
            null
        }
        val isConnected = networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))

        // Visibility is restored before setupWebViewComponent is called, reversing the swap made
        // when the launch found no network.
        if (isConnected) {
            webView.visibility = View.GONE
            container.visibility = View.VISIBLE
            MainActivity.setupWebViewComponent(context)
        } else {
            Toast.makeText(context, "Still no internet", Toast.LENGTH_SHORT).show()
        }
    }
}
