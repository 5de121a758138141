/*
 * Exposes native Android actions to a web page through methods marked for the JavaScript
 * interface, so page scripts can call them by name. Most calls act at once (toasts, clipboard,
 * dialer, sharing, browser tabs, local storage) and return true. Others hand a Bundle and an event
 * name to the listener, which the host sets after construction. runAsync is the one round trip: it
 * asks the listener for a result on the main thread, then answers the page through invokeCallback,
 * which runs a script through bridgeHost.
 */
package app.jsbridge

import android.app.Activity
import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.provider.Browser
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent

import app.webview.HostEventListener

import bridge.NativeBridgeHost

import com.api.webview.library.handlers.ActivityRouter
import com.api.webview.library.handlers.DatabaseHandler
import com.api.webview.library.handlers.MessageHandler

import io.paperdb.Paper

import java.io.IOException
import java.lang.reflect.InvocationTargetException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import web.WebViewHolder

open class JsBridge(
    val context: Context,
    webViewHolder: WebViewHolder?
) {

    /**
     * Null when no holder was passed, and then invokeCallback does nothing.
     */
    val bridgeHost: NativeBridgeHost? = webViewHolder
    val uiHelper = MessageHandler(context)
    val intentHelper = ActivityRouter(context)
    val storage = DatabaseHandler(context)
    var listener: HostEventListener? = null

    /**
     * Builds javascript:cb(success, JSON.stringify(result)) with result spliced in as raw script,
     * so text must arrive already quoted. For example, cb, "\"x\"" and false give
     * javascript:cb(false, JSON.stringify("x")).
     */
    fun invokeCallback(callbackName: String?, result: String?, success: Boolean) {
        val script = "javascript:" + callbackName + "(" + success + ", JSON.stringify(" + result + "))"
        bridgeHost?.invoke("load", script)
    }

    @JavascriptInterface
    fun showToast(text: String, length: Int) {
        // length goes straight to Toast.makeText, so the page must pass Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast.makeText(uiHelper.context, text, length).show()
    }

    @JavascriptInterface
    fun copyToClipboard(text: String) {
        val clipboard = uiHelper.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Text to Copy", text))
        Toast.makeText(uiHelper.context, "Text copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    @JavascriptInterface
    fun openDialer(phoneNumber: String): Boolean {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. The
        // number is appended to tel: without any checks.
        var callIntent = Intent()
        callIntent.setAction(Intent.ACTION_DIAL)
        callIntent.setData(Uri.parse("tel:" + phoneNumber))
        intentHelper.context.startActivity(callIntent)
        return true
    }

    @JavascriptInterface
    fun openExternalIntent(packageName: String, uri: String): Boolean {
        return false
    }

    @JavascriptInterface
    fun openShareIntent(shareText: String): Boolean {
        var shareIntent = Intent()
        shareIntent.setAction(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        shareIntent.setType("text/plain")
        // NEW_TASK is set because the intent is started from a Context that may not be an
        // Activity.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        val title = "Select the app for sharing the message"
        val choose = Intent.createChooser(shareIntent, title)

        intentHelper.context.startActivity(choose)

        return true
    }

    @Throws(IOException::class)
    @JavascriptInterface
    fun openShareIntent(shareText: String, shareImage: String): Boolean {
        // Shares through ActivityRouter and returns true once that call returns; an IOException
        // from it propagates to the caller.
        intentHelper.openShareIntent(shareText = shareText, shareImage = shareImage)
        return true
    }

    @JavascriptInterface
    fun openBrowserActivity(url: String, packageName: String): Boolean {
        val browserIntent = Intent()
        browserIntent.setAction(Intent.ACTION_VIEW)
        browserIntent.setData(intentHelper.checkUrl(url));
        // Targets the named package first. If it is missing, the catch clears the package so the
        // system picks any handler.
        browserIntent.setPackage(packageName);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intentHelper.context.startActivity(browserIntent)
        } catch (e: ActivityNotFoundException) {
            // Fall back to any app that can open the URL
            browserIntent.setPackage(null)
            // This second start has no catch, so it throws when no app at all can open the URL.
            intentHelper.context.startActivity(browserIntent)
        }
        return true
    }

    @JavascriptInterface
    fun openCustomChromeBrowserTab(url: String, color: String): Boolean {
        // OR-ing with -0x1000000 sets the alpha byte to FF, so the toolbar is always opaque. For
        // example, "#80336699" gives 0xFF336699. A string that cannot be parsed makes parseColor
        // throw.
        val toolBarColor = Color.parseColor(color) or -0x1000000

        val intent = Intent(Intent.ACTION_VIEW)
        val colorParams = Bundle()
        colorParams.putInt(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, toolBarColor)

        // The intent is new, so this branch always runs. The EXTRA_SESSION key, even with a null
        // binder, is what marks a VIEW intent as a Custom Tab.
        if (!intent.hasExtra(CustomTabsIntent.EXTRA_SESSION)) {
            // No custom tabs session is attached
            val extras = Bundle().apply {
                putBinder(CustomTabsIntent.EXTRA_SESSION, null)
            }
            intent.putExtras(extras)
        }

        intent.putExtra(CustomTabsIntent.EXTRA_ENABLE_INSTANT_APPS, true)

        intent.putExtras(Bundle())
        intent.putExtras(colorParams)

        intent.putExtra(CustomTabsIntent.EXTRA_SHARE_STATE, 0)

        var acceptLanguageValue = LocaleList.getAdjustedDefault().toLanguageTags()
        if (!TextUtils.isEmpty(acceptLanguageValue)) {
            // On a new intent there are no headers yet, so a new Bundle is used and
            // Accept-Language is set to the locale tags, for example "en-US,fr-FR".
            var headers = if (intent.hasExtra(Browser.EXTRA_HEADERS)) {
                intent.getBundleExtra(Browser.EXTRA_HEADERS)
            } else {
                Bundle()
            }
            if (!headers!!.containsKey("Accept-Language")) {
                headers.putString("Accept-Language", acceptLanguageValue)
                intent.putExtra(Browser.EXTRA_HEADERS, headers)
            }
        }

        var options: ActivityOptions? = null
        // On API 34 and later, the launch options stop the caller's identity being shared with the
        // opened activity. On older versions the options stay null and startActivity gets a null
        // bundle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            options = ActivityOptions.makeBasic()
            options.setShareIdentityEnabled(false)
        }

        val bundle = options?.toBundle()

        intent.setData(intentHelper.checkUrl(url));

        intentHelper.context.startActivity(intent, bundle)
        return true
    }

    @JavascriptInterface
    fun saveToLocalStorage(keyName: String, dataToStore: String, isRetrieve: Boolean): Boolean {
        // Storage calls delegate to DatabaseHandler and always return true, whatever the write,
        // update or delete did.
        storage.writeOperationDB(keyName, dataToStore, isRetrieve)
        return true
    }
    @JavascriptInterface
    fun updateLocalStorage(keyName: String, dataToUpdate: String, isRetrieve: Boolean): Boolean {
        storage.updateOperationDB(keyName, dataToUpdate, isRetrieve)
        return true

    }
    @JavascriptInterface
    fun fetchFromLocalStorage(keyName: String): String {
        return storage.readOperationDB(keyName)
    }

    @JavascriptInterface
    fun fetchKeyListFromLocalStorage(): String = Paper.book().allKeys.toString()

    @JavascriptInterface
    fun deleteFromLocalStorage(keyName: String, isDeleteAll: Boolean): Boolean {
       storage.deleteOperationDB(keyName, isDeleteAll)
        return true
    }

    @JavascriptInterface
    fun shareToApp(packageName: String, shareText: String): Boolean {
        intentHelper.shareToApp(packageName = packageName, shareText = shareText)
        return true
    }

    @Throws(IOException::class)
    @JavascriptInterface
    fun shareToApp(
        packageName: String,
        shareText: String,
        shareImage: String
    ): Boolean {
        intentHelper.shareToApp(packageName = packageName, shareText = shareText, shareImage = shareImage)
        return true
    }

    @JavascriptInterface
    fun onDOMContentLoaded() {
        Log.d("JsBridge", "triggered")
    }
    @JavascriptInterface
    fun setPageTitle(title: String) {

    }

    @JavascriptInterface
    fun closeActivity() {
       (context as Activity).finish()
    }

    @JavascriptInterface
    fun receiveMetrics(fcp: Float, lcp: Float, fid: Float, cls: Float) {
        Log.d("JsBridgereceiveMetrics", "$fcp, $lcp, $fid, $cls")
    }

    @JavascriptInterface
    fun restartApp() {
        // Does nothing when no listener is set; the same holds for the other dispatch calls.
        listener?.dispatch(null, "restart_app")
    }

    @JavascriptInterface
    fun runAsync(callbackId: String, actionName: String, jsonParams: String) {
        try {
            // Each call starts a new scope on the main dispatcher that is not tied to any
            // lifecycle. The action runs after runAsync returns, and its errors are reported by
            // doAction itself.
            CoroutineScope(Dispatchers.Main).launch {
                doAction(actionName, callbackId, jsonParams)
            }
        } catch (e: InvocationTargetException) {
            invokeCallback(callbackId, JSONObject.quote(e.cause.toString()), false)
        } catch (e: Exception) {
            invokeCallback(callbackId, JSONObject.quote(e.toString()), false)
        }
    }

    /**
     * Asks the host for the action's result, with the page's JSON object as its payload of strings,
     * and answers the page with it; a failure answers false with the error.
     */
    private suspend fun doAction(actionName: String, callbackId: String, jsonParams: String) {
        try {
            // A missing listener becomes an error that the catch below reports to the page as
            // false.
            val host = listener ?: throw IllegalStateException("No host for $actionName")
            val params = Bundle()
            // Only top-level keys are copied. getString turns non-string values into text, so
            // {"n":5} stores "5" under n.
            if (jsonParams.isNotBlank()) JSONObject(jsonParams).let { json ->
                json.keys().forEach { params.putString(it, json.getString(it)) }
            }
            // Suspends until the host's task completes. The result is passed to the page unquoted,
            // so it must already be a valid script value.
            val result = host.performAsyncTask(actionName, params).await()
            invokeCallback(callbackId, result, true)
        } catch (e: Exception) {
            invokeCallback(callbackId, JSONObject.quote(e.toString()), false)
        }
    }

    @JavascriptInterface
    fun onPerformanceMetrics(performanceMetrics: String) {
        Log.d("JsBridgeonPerformanceMetrics", performanceMetrics)
    }

    @JavascriptInterface
    fun onFID(fidMetric: String) {
        Log.d("JsBridgeonFID", fidMetric )
    }
    @JavascriptInterface
    fun onFCP(fcpMetric: String) {
        Log.d("JsBridgeonFCP", fcpMetric)
    }
    @JavascriptInterface
    fun onLCP(lcpMetric: String) {
        Log.d("JsBridgeonLCP", lcpMetric )
    }
    @JavascriptInterface
    fun onCLS(clsMetric: String) {
        Log.d("JsBridgeonCLS", clsMetric )
    }

    @JavascriptInterface
    fun startActivity(destActivity: String, intentParams: String): Boolean {
        // The destination name and the raw params string go to the listener unparsed under
        // "destination" and "params".
        val p = Bundle().apply {
            putString("destination", destActivity)
            putString("params", intentParams)
        }
        listener?.dispatch(p, "start_activity")
        return true
    }

    @JavascriptInterface
    fun requestPermissions(permissions: Array<out String>, rationaleText: String) {
        val p = Bundle().apply {
            putStringArray("permissions", permissions)
            putString("rationaleText", rationaleText)
        }
       listener?.dispatch(p, "request_permission")
    }


}
