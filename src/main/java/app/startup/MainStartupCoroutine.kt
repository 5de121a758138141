/*
 * Runs the main screen's launch sequence: it checks the active network to choose between the
 * bundled offline page and the regular web view, starts the tracker and passes it the messaging
 * token, then decides whether the device counts as compromised. The compromise check runs in
 * stages, and each stage runs only when the earlier ones found nothing: known su binaries, a
 * test-keys build tag, installed packages named in a remote config list, and finally the app's own
 * signing certificate. A positive result at any stage replaces MainActivity with
 * DeviceRootedActivity. Views are touched throughout, so the work has to run on the main thread.
 */
package app.startup

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.sylavia.thyrocare.MainActivity
import com.sylavia.thyrocare.R
import com.sylavia.thyrocare.app.ThyroApplication
import com.quavinor.ui.activities.DeviceRootedActivity
import com.sylavia.thyrocare.claverTap.CleverTapManager
import security.HashUtils
import java.io.File
import java.security.MessageDigest

/**
 * kind selects the work: 0 runs the launch sequence on a MainActivity. target is cast per kind, so
 * a target of the wrong type throws ClassCastException.
 */
class MainStartupCoroutine(private val target: Any, private val kind: Int) : suspend (Any?) -> Unit {

    private fun invokeMain() {
        val activity = this.target as MainActivity
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val net = connectivityManager.activeNetwork
        val caps = if (net != null) connectivityManager.getNetworkCapabilities(net) else null
        
        // Only Wi-Fi, cellular and VPN transports count as online; when there is no active
        // network, caps is null and the offline page is shown.
        val hasInternet = caps != null && (
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || 
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || 
            caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        )

        if (!hasInternet) {
            val noInternetWebView = activity.findViewById(R.id.no_internet_webview) as WebView
            val webViewContainer = activity.findViewById(R.id.webview_container) as FrameLayout

            // JavaScript is enabled so the bundled page can reach the bridge object registered
            // below under the name WebBridgeChannel.
            noInternetWebView.settings.javaScriptEnabled = true
            noInternetWebView.visibility = View.VISIBLE
            // The offline page and the regular container are swapped by visibility, and
            // TaskRunnable kind 0 undoes this swap once a connection exists.
            webViewContainer.visibility = View.GONE

            noInternetWebView.addJavascriptInterface(WebViewBridge(activity, noInternetWebView, webViewContainer), "WebBridgeChannel")

            val noInternetUrl = "file:///android_asset/NoInternetErrorPage/index.html"
            noInternetWebView.loadUrl(noInternetUrl)
        } else {
            MainActivity.setupWebViewComponent(activity)
        }

        // getDefaultInstance can return null. In that case personalization, network info
        // reporting and the pushes below are all skipped.
        val trackerInstance = CleverTapManager.getInstance()
        trackerInstance.initCleverTap(activity)
        trackerInstance.pushEvent("app_launch", null)

        val clevertap = trackerInstance.cleverTap
        if (clevertap != null) {
            clevertap.setDisplayUnitListener(activity)
        }

        // The token is fetched asynchronously, so the tracker receives it only on success and only
        // after invokeMain has already returned.
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { 
                trackerInstance.notifyTokenReceived(it)
            }

        // The setup above has already run by the time this check starts, so a flagged device still
        // gets the web view and tracker initialized before the activity finishes.
        var isDeviceRooted = false
        val paths = arrayOf("/system/bin/su", "/system/xbin/su", "/sbin/su")
        for (p in paths) {
            if (File(p).exists()) {
                isDeviceRooted = true
                break
            }
        }
        if (!isDeviceRooted) {
            val tags = Build.TAGS
            if (tags != null && tags.contains("test-keys")) {
                isDeviceRooted = true
            }
        }

        if (!isDeviceRooted) {
            val failedList = ThyroApplication.remoteConfig.getString("key_rooted_apps_package_list")
            var foundRooted = false

            // An empty config value skips the package lookup; otherwise the value is split on
            // commas, so "a.b,c.d" gives two package names, each looked up exactly as written.
            if (failedList.length > 0) {
                val failedPackagesArray = failedList.split(",")
                val pm = activity.packageManager

                // Every listed package is looked up, until one is found installed.
                for (targetPackage in failedPackagesArray) {
                    try {
                        // From API 33 (TIRAMISU) the flags overload is used; either call throws
                        // NameNotFoundException for a package that is not installed, and the catch
                        // treats that package as absent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            pm.getPackageInfo(targetPackage, PackageManager.PackageInfoFlags.of(0))
                        } else {
                            pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES)
                        }
                        foundRooted = true
                        break
                    } catch (e: PackageManager.NameNotFoundException) {
                        // ignore
                    }
                }
            }

            if (!foundRooted) {
                var signatureMatches: Boolean
                try {
                    val signingInfo = activity.packageManager.getPackageInfo(
                        activity.packageName, PackageManager.GET_SIGNING_CERTIFICATES
                    ).signingInfo

                    // Only the first current signer is hashed; an empty signer array throws on the
                    // index and ends in the catch below as a mismatch.
                    val signingCertificateHistory = signingInfo?.apkContentsSigners
                    var certificateBytes: ByteArray? = null
                    if (signingCertificateHistory != null) {
                        val signature: Signature? = signingCertificateHistory[0]
                        if (signature != null) {
                            certificateBytes = signature.toByteArray()
                        }
                    }
                    val digest = MessageDigest.getInstance("SHA-256")
                    val signatureBytes = digest.digest(certificateBytes)
                    val calculatedSha256 = HashUtils.toHexString(signatureBytes)

                    val expectedSignature = "67:AE:1E:F3:21:73:D7:97:9B:37:86:15:37:35:61:2F:53:62:45:12:E3:15:35:32:C2:84:77:67:6D:08:E5:6A"
                    // The hex string from HashUtils is compared ignoring case, so it has to use
                    // the same colon-separated byte layout as expectedSignature.
                    signatureMatches = calculatedSha256.equals(expectedSignature, ignoreCase = true)
                } catch (e: Exception) {
                    signatureMatches = false
                }
                // A missing or foreign signing certificate is handled like a rooted device.
                foundRooted = !signatureMatches
            }
            
            // Calling finish after startActivity takes MainActivity off the back stack, so
            // pressing back does not return to it.
            if (foundRooted) {
                val intent = Intent(activity, DeviceRootedActivity::class.java)
                activity.startActivity(intent)
                activity.finish()
            }
        } else {
            // This branch is reached when an su binary or the test-keys tag was found; the remote
            // list and signature checks are skipped.
            val intent = Intent(activity, DeviceRootedActivity::class.java)
            activity.startActivity(intent)
            activity.finish()
        }
    }

    /**
     * The receiver is ignored, and any kind other than 0 does nothing and returns normally.
     */
    override suspend fun invoke(receiver: Any?) {
        when (this.kind) {
            0 -> invokeMain()
        }
    }
}
