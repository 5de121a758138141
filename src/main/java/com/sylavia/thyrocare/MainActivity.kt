/*
 * Hosts the app's web content in one activity and connects it to network tracking, JavaScript
 * bridges, CleverTap display units and the notification permission. onCreate styles the status bar
 * and schedules the startup sequence. initializeWebViewComponent then assembles the container,
 * stores the default-network callback in App's shared fields and starts loading the start page.
 * Lifecycle callbacks and back handling touch webViewComponent only once it is set, and onDestroy
 * unregisters the callback kept in App.
 */
package com.sylavia.thyrocare

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import app.App
import app.host.EventSink
import app.loading.LoadingView
import app.startup.MainStartupCoroutine
import com.sylavia.thyrocare.bridge.JavaScriptBridge
import com.clevertap.android.sdk.CTWebInterface
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.displayunits.DisplayUnitListener
import com.clevertap.android.sdk.displayunits.model.CleverTapDisplayUnit
import connectivity.ConnectionStateHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import network.ConnectivityCallback
import org.json.JSONObject
import app.webview.WebViewContainer
import app.webview.WebXView
import java.net.MalformedURLException
import java.net.URL

class MainActivity : ComponentActivity(), DisplayUnitListener {

    private var insetsHelper: EventSink? = null

    /**
     * Assigned only at the end of initializeWebViewComponent, after loading has started, so
     * isInitialized implies a fully built container.
     */
    lateinit var webViewComponent: WebViewContainer

    private lateinit var permissionChecker: PermissionChecker
    /**
     * Limits the notification request to one attempt per activity instance; a recreated activity
     * starts again from false.
     */
    private var notificationPermissionRequested = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val nightModeFlags =
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Any mode other than night-yes, including undefined, counts as light, which makes the
        // status bar icons dark.
        val isLight = nightModeFlags != Configuration.UI_MODE_NIGHT_YES
        val windowInsetsController =
            WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = isLight
        permissionChecker = PermissionChecker(this)
        // The launch sequence runs one second after onCreate; it builds the WebView when online.
        // Until then webViewComponent is unset, which is why onResume, onDestroy and back press
        // check isInitialized.
        lifecycleScope.launch {
            delay(1000L)
            MainStartupCoroutine(this@MainActivity, 0)(null)
        }
        lifecycleScope.launch(Dispatchers.IO) {
            delay(3000L)
        }

        // Back press handling
        onBackPressedDispatcher.addCallback(this) {
            // Before the container exists, back always finishes the activity; afterwards it first
            // steps back through the WebView history.
            if (::webViewComponent.isInitialized && webViewComponent.canGoBack()) {
                webViewComponent.goBack()
            } else {
                finish()
            }
        }
    }

    private fun initializeWebViewComponent() {
        // Build the WebView container with its WebView, loading view and progress bar
        val component = WebViewContainer(this)
        val webView = WebXView(component.context)
        component.webView = webView
        webView.webXViewListener = component
        component.addView(webView)
        // The retry action reloads whichever WebView the container holds at click time, not a
        // captured reference.
        val loadingView = LoadingView(component.context) { component.webView?.reload() }
        component.loadingView = loadingView
        // The loading view starts hidden while the progress bar is shown during the first load.
        loadingView.visibility = View.GONE
        component.addView(loadingView)
        component.progressBar = ProgressBar(component.context)
        component.showProgressBar()

        // Track network state changes
        val handler = Handler(Looper.getMainLooper())
        val context = component.context
        val connectionStateHandler = ConnectionStateHandler(component, handler)
        // The connectivity objects live in App's shared fields so onDestroy can unregister the
        // same callback; each call of this method replaces the stored values.
        App.connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCallback = ConnectivityCallback()
        App.networkCallback = networkCallback
        App.connectivityManager?.registerDefaultNetworkCallback(networkCallback)
        App.connectionStateHandler = connectionStateHandler

        component.setUserAgent("_android_webview_4.3.0_191")
        val webBridge = JavaScriptBridge(this, null)
        webBridge.activity = this
        // Page scripts reach the bridge under the name WebBridgeChannel.
        webView.addJavascriptInterface(webBridge, "WebBridgeChannel")
        val cleverTap = CleverTapAPI.getDefaultInstance(this)
        // A second interface exposes the default CleverTap instance to page scripts under its own
        // name.
        webView.addJavascriptInterface(CTWebInterface(cleverTap), "com_sylavia_thyrocare")
        component.listener = EventSink(this, 2)
        webView.loadUrl("https://www.labportal.example/")
        webViewComponent = component
        val container = findViewById<FrameLayout>(R.id.webview_container)
        container.addView(webViewComponent)

        // Pass the app version to the site as a cookie
        var versionName: String? = "Unknown"
        // If getPackageInfo throws, versionName keeps "Unknown"; a null versionName skips the
        // cookie entirely.
        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
        }
        if (versionName != null) {
            val cookieManager = CookieManager.getInstance()
            var url: String? = webViewComponent.webView?.url
            try {
                val parsed = URL(url)
                url = parsed.protocol + "://" + parsed.host
            } catch (e: MalformedURLException) {
            }
            cookieManager.setCookie(url, "versionName=$versionName")
        }
    }

    /**
     * Called by WebBridgeChannel.retryButtonClick on a bridge thread.
     */
    fun onRetryButtonClick() {
        // Bridge calls arrive off the main thread, and the reload has to run on the UI thread.
        runOnUiThread { webViewComponent.webView?.reload() }
    }

    companion object {
        /** Builds the web container; the launch sequence and the offline page's retry call it. */
        fun setupWebViewComponent(activity: MainActivity) {
            activity.initializeWebViewComponent()
        }
    }

    override fun onDisplayUnitsLoaded(units: ArrayList<CleverTapDisplayUnit>?) {
        // Each unit's customExtras is checked for a non-empty nativeDisplay entry; units without
        // it are skipped silently.
        units?.forEach { unit ->
            val extras = unit.customExtras
            extras?.get("nativeDisplay")?.let { json ->
                if (json.isNotEmpty()) {
                    try {
                        // Re-serialising through JSONObject rejects malformed text, which is
                        // logged and skipped instead of being sent to the page.
                        val jsonStr = JSONObject(json).toString()
                        // Backslashes are doubled before quotes are escaped, so the backslashes
                        // added for quotes are not doubled again; {"k":"v"} becomes {\"k\":\"v\"}.
                        val escaped = jsonStr.replace("\\", "\\\\")
                            .replace("\"", "\\\"")
                        webViewComponent.sendToWebView("cleverTapCampaignCallback:$escaped")
                    } catch (e: Exception) {
                        Log.e("CleverTap", "Invalid nativeDisplay JSON", e)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (::webViewComponent.isInitialized) {
            // Once the container exists, every resume reloads the current page.
            webViewComponent.webView?.reload()
        }
            // --- Logic to request notification permission ---
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Only on API 33 and above; the flag is set before the check, so the request is
                // not repeated even if the permission is still denied.
                if (!notificationPermissionRequested) {
                    notificationPermissionRequested = true // Mark as requested to avoid repeated requests
                    if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        val launcher = permissionChecker.launcher
                        val activity = permissionChecker.activity
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            // When the system reports that a rationale is due, a toast explains
                            // the reason before the same request is launched.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                                Toast.makeText(activity, "To receive important updates, please grant notification permission.", Toast.LENGTH_LONG)
                                    .show()
                                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            } else {
                                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        }
                    }
                }
            }
            // --- End of permission logic ---
        }

    override fun onDestroy() {
            super.onDestroy()
            try {
                // The callback is registered only while building the container, so unregistering
                // is attempted only if the container was built; any failure is logged as a warning
                // and does not stop destruction.
                if (::webViewComponent.isInitialized) {
                    (App.connectivityManager)?.unregisterNetworkCallback(App.networkCallback!!)
                }
            } catch (e: Exception) {
                Log.w("MainActivity",
                    "Error destroying WebViewComponent: ${e.message}")
            }
            insetsHelper = null

        }
    }
