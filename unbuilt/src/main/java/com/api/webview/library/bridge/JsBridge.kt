/*
 * Exposes native methods to page script through @JavascriptInterface: each call is logged,
 * delegated to MessageHandler, ActivityRouter or DatabaseHandler, or packed into a Bundle and
 * forwarded to webXClientListener under an ActionConstants key. While that listener is null,
 * forwarded calls do nothing yet still report success. runAsync is the only round trip: it turns
 * JSON parameters into a Bundle, awaits the listener's async task on the main dispatcher and
 * answers through block. closeActivity needs the shared context to be an Activity.
 */
package com.api.webview.library.bridge

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface

import com.api.webview.library.client.WebViewComponent
import com.api.webview.library.handlers.ActivityRouter
import com.api.webview.library.handlers.DatabaseHandler
import com.api.webview.library.handlers.MessageHandler

import java.io.IOException
import java.lang.reflect.InvocationTargetException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 *  JsBridge provides a Javascript interface that exposes native
 *  methods (backed by ActivityRouter, MessageHandler and
 *  DatabaseHandler) to the Javascript code.
 *  The WebXClientListener is used to share data between the
 *  client application and the WebView.
 */
open class JsBridge (
    private val context: Context,
    private val block: ((event: String, data: Any) -> Unit)?
) {

    /**
     * Also prefixed to method names to form per-metric log tags, e.g. "JsBridgeonFCP".
     */
    private val tag = "JsBridge"
    /**
     * Starts null; every ?. call on it is then skipped without error, so it must be assigned
     * before script calls startActivity, requestPermissions, restartApp or runAsync.
     */
    var webXClientListener: WebViewComponent.WebXClientListener? = null
    private val messageHandler = MessageHandler(context)
    private val activityRouter = ActivityRouter(context)
    private val databaseHandler = DatabaseHandler(context)

    // Public method of performance data coming from JS
    @JavascriptInterface
    fun receiveMetrics(fid: Float, fcp: Float, lcp: Float, tbt: Float) {
        Log.d("${tag}receiveMetrics", "$fid, $fcp, $lcp, $tbt")
    }

    @JavascriptInterface
    fun setPageTitle(title: String) {}


    @JavascriptInterface
    fun onDOMContentLoaded() {
        Log.d("$tag", "triggered")
    }

    /**
     * Each metric callback only logs the raw string under tag plus the metric name; nothing is
     * parsed or returned to the page.
     */
    @JavascriptInterface
    fun onPerformanceMetrics(metricsJson: String?){
        Log.d("${tag}onPerformanceMetrics", metricsJson!!)
    }

    @JavascriptInterface
    fun onFCP(metric: String?){
        Log.d("${tag}onFCP", metric!!)
    }

    @JavascriptInterface
    fun onLCP(metric: String?){
        Log.d("${tag}onLCP", metric!!)
    }

    @JavascriptInterface
    fun onFID(metric: String?){
        Log.d("${tag}onFID", metric!!)
    }

    @JavascriptInterface
    fun onCLS(metric: String?){
        Log.d("${tag}onCLS", metric!!)
    }

    fun triggerEvent(eventName: String, payload: String) {}

    fun onError(data: String?) {}


    /**
     * startActivity is method which has 2 param
     * destActivity: name of the activity need to be launched
     * intentParams: parameter which need to be passed while
     * launching the activity.
     * We pass both params in a bundle to the webXClientListener,
     * which acts as an interface between WebViewComponent and
     * JsBridge to transfer the data.
     *
     * @param destActivity: These tells the name of activity which will
     * be going to be as fully qualified path.
     * @param intentParams: These are the extra param could be send from here.
     *
     * @returns: always true
     */

    @JavascriptInterface
    fun startActivity(destActivity: String, intentParams:String): Boolean {

        // The listener must read the keys "destination" and "params"; params stays the raw string
        // from script.
        val bundle = Bundle()
        bundle.putString("destination", destActivity)
        bundle.putString("params", intentParams)
        webXClientListener?.performAction(ActionConstants.ACTION_START_ACTIVITY, bundle)
        return true

    }

    @JavascriptInterface
    fun copyToClipboard(text: String){
        messageHandler.copyToClipBoard(text)
    }

    @JavascriptInterface
    fun showToast(text: String, duration: Int) {
        messageHandler.showToastMessage(text, duration)
    }

    /**
     * The browser, dialer and share methods pass their arguments to ActivityRouter in order and
     * return true whatever the router does, so the result does not tell the page that anything
     * opened.
     */
    @JavascriptInterface
    fun openBrowserActivity(url: String, packageName: String): Boolean {
        activityRouter.openBrowserActivity(
            url,
            packageName
        )

        return true
    }

    @JavascriptInterface
    fun openCustomChromeBrowserTab(url: String, color: String): Boolean {
        activityRouter.openCustomChromeBrowserTab(
            url,
            color
        )

        return true
    }

    @JavascriptInterface
    fun openDialer(phoneNumber: String): Boolean {
        activityRouter.openDialer(
            phoneNumber
        )

        return true
    }

    @JavascriptInterface
    fun openExternalIntent(packageName: String, uri: String): Boolean {

        return false
    }

    @JavascriptInterface
    fun openShareIntent(
        shareText: String
    ): Boolean {
        activityRouter.openShareIntent(
            shareText
        )

        return true
    }

    @Throws(IOException::class)
    @JavascriptInterface
    fun openShareIntent(
        shareText: String,
        shareImage: String
    ): Boolean {
        activityRouter.openShareIntent(
            shareText, shareImage
        )

        return true
    }

    @JavascriptInterface
    fun shareToApp(
        packageName: String,
        shareText: String
    ): Boolean {
        activityRouter.shareToApp(
            packageName,
            shareText
        )
        return true
    }

    @Throws(IOException::class)
    @JavascriptInterface
    fun shareToApp(
        packageName: String,
        shareText: String,
        shareImage: String
    ): Boolean {
        activityRouter.shareToApp(
            packageName,
            shareText, shareImage
        )
        return true
    }

    @JavascriptInterface
    fun requestPermissions(permissions: Array<String>, rationaleText: String) {
        // Forwarded under the keys "permissions" and "rationaleText"; this method returns nothing
        // to the page.
        val bundle = Bundle()
        bundle.putStringArray("permissions", permissions)
        bundle.putString("rationaleText", rationaleText)
        webXClientListener?.performAction(ActionConstants.ACTION_REQUEST_PERMISSION, bundle)
    }

    /**
     * Casts the context, so a bridge built with a non-Activity Context throws ClassCastException
     * here.
     */
    @JavascriptInterface
    fun closeActivity(){
        (context as Activity).finish()
    }

    @JavascriptInterface
    fun restartApp(){
        // The restart action carries a null Bundle, so the listener must accept null data for this
        // key.
        webXClientListener?.performAction(ActionConstants.ACTION_RESTART_APP, null)
    }


    /**
     * Builds a javascript: call to the page function named by callbackId and hands it to block
     * under the event "load"; nothing is sent when block is null. Example: "cb1", true, "hi" gives
     * javascript:cb1(true, JSON.stringify("hi")).
     */
    private fun jsResolve(callbackId: String, isSuccess: Boolean, result: Any?) {
        // A text result is quoted, so that the script stays valid whatever the text holds.
        val value = if (result is String) JSONObject.quote(result) else result
        // A non-String result goes in through its toString, so null becomes JSON.stringify(null)
        // and 3 becomes JSON.stringify(3).
        val bridgePrefixString = "javascript:$callbackId($isSuccess, JSON.stringify($value))"
        block?.invoke("load", bridgePrefixString)

    }

    /**
     * Script passes the name of a function it can be called back on; that function later gets
     * (true, result) or (false, error text).
     */
    @JavascriptInterface
    fun runAsync(callbackId: String, actionName: String, jsonParams: String) {
        // These outer catches only cover creating and launching the coroutine; errors inside it go
        // to the inner catch.
        try {
            // A fresh scope on Dispatchers.Main per call means the task runs on the main thread
            // while this method returns at once.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val params = Bundle()
                    // Only top-level keys are copied, each via getString, so values arrive as
                    // Strings, e.g. {"id":5} gives "id" = "5"; blank input leaves the Bundle empty
                    // and malformed JSON is reported as a failure.
                    if (jsonParams.isNotBlank()) JSONObject(jsonParams).let { json ->
                        json.keys().forEach { params.putString(it, json.getString(it)) }
                    }
                    // With no listener the result is null, and the page still gets true with
                    // JSON.stringify(null).
                    val result = webXClientListener?.performAsyncTask(actionName, params)?.await()
                    jsResolve(callbackId, isSuccess = true, result = result)
                } catch (e: Exception) {
                    jsResolve(callbackId, isSuccess = false, result = e.toString())
                }
            }
        } catch (e: InvocationTargetException) {
            // If the cause is null, the text sent is "null".
            jsResolve(callbackId, isSuccess = false, result = e.cause.toString())
        } catch (e: Exception) {
            jsResolve(callbackId, isSuccess = false, result = e.toString())
        }
    }

    /**
     * Storage calls delegate to DatabaseHandler by key and pass showDefaultToast through; write,
     * update and delete return true whatever the handler does.
     */
    @JavascriptInterface
    fun saveToLocalStorage(keyName: String, dataToStore: String, showDefaultToast: Boolean): Boolean {
        databaseHandler.writeOperationDB(
            keyName,
            dataToStore,
            showDefaultToast
        )
        return true
    }

    @JavascriptInterface
    fun updateLocalStorage(keyName: String, dataToUpdate: String, showDefaultToast: Boolean): Boolean {
        databaseHandler.updateOperationDB(
            keyName,
            dataToUpdate,
            showDefaultToast
        )
        return true
    }

    @JavascriptInterface
    fun fetchFromLocalStorage(keyName: String): String? {
        return databaseHandler.readOperationDB(keyName)
    }

    @JavascriptInterface
    fun deleteFromLocalStorage(keyName: String, showDefaultToast: Boolean): Boolean {
        databaseHandler.deleteOperationDB(
            keyName,
            showDefaultToast
        )
        return true
    }

    @JavascriptInterface
    fun fetchKeyListFromLocalStorage(): String? {
        return databaseHandler.getAllKeysOperationDB()
    }

}
