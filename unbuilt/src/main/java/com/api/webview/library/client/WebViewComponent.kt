/*
 * Wraps a WebXView in a FrameLayout and stacks a hidden full-screen error view, a centred progress
 * bar and, when needed, a bottom text banner above it. Calls for loading, cookies, schemes,
 * clients and the JS bridge are passed to the web view. Each constructor builds the same children
 * in the same order and then registers a network callback. Network loss and return are posted to
 * the main thread, where the banner is swapped and the host listener is told through
 * performAction. The isInternetLost flag decides whether a returning network reloads the page, and
 * onDestroy unregisters the callback.
 */
package com.api.webview.library.client

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.api.webview.library.R
import com.api.webview.library.bridge.JsBridge
import com.api.webview.library.interfaces.SchemeHandler
import com.api.webview.library.utility.ConnectionUtils
import com.api.webview.library.utility.Util
import com.api.webview.library.views.FullScreenErrorView

import kotlinx.coroutines.Deferred

class WebViewComponent : FrameLayout, WebXView.WebXViewListener {

    /**
     * Added first, so in the FrameLayout stack it sits under the error view, the progress bar and
     * the banner.
     */
    private var webXView: WebXView? = null
    private var webXClientListener : WebXClientListener? = null
    private var progressBar : ProgressBar? = null
    private var webXClient: WebXClient? = null
    private var webXChromeClient: WebXChromeClient? = null
    private var jsBridge : JsBridge? = null
    private var snackbarView: TextView? = null
    private var fullscreenErrorView : FullScreenErrorView? = null
    private var url : String = ""
    /**
     * Set by a network loss or by showErrorView, and cleared in showInternetConnectedView. Only
     * while it is true does onNetworkAvailable hide the error and reload.
     */
    private var isInternetLost: Boolean = false

    constructor(context: Context) : super(context){
        webXView = WebXView(context)
        webXView?.webXViewListener = this
        addView(webXView)

        // Retry reloads the current page. The view starts GONE and only showErrorView makes it
        // visible.
        fullscreenErrorView = FullScreenErrorView(context, FullScreenErrorView.RetryClickListener { webXView?.reload() }).apply {
            visibility = GONE
        }
        addView(fullscreenErrorView)

        progressBar = ProgressBar(context)
        addDefaultProgress()

        registerNetworkCallback()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        webXView = WebXView(context)
        webXView?.webXViewListener = this
        addView(webXView)

        fullscreenErrorView = FullScreenErrorView(context, FullScreenErrorView.RetryClickListener { webXView?.reload() }).apply {
            visibility = GONE
        }
        addView(fullscreenErrorView)

        progressBar = ProgressBar(context)
        addDefaultProgress()

        registerNetworkCallback()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        webXView = WebXView(context)
        webXView?.webXViewListener = this
        addView(webXView)

        fullscreenErrorView = FullScreenErrorView(context, FullScreenErrorView.RetryClickListener { webXView?.reload() }).apply {
            visibility = GONE
        }
        addView(fullscreenErrorView)

        progressBar = ProgressBar(context)
        addDefaultProgress()

        registerNetworkCallback()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes){
        webXView = WebXView(context)
        webXView?.webXViewListener = this
        addView(webXView)

        fullscreenErrorView = FullScreenErrorView(context, FullScreenErrorView.RetryClickListener { webXView?.reload() }).apply {
            visibility = GONE
        }
        addView(fullscreenErrorView)

        progressBar = ProgressBar(context)
        addDefaultProgress()

        registerNetworkCallback()
    }

    /*This method sets a cookie using key value to the current domain name*/
    fun setCookie(key: String, value: String){
        val cookieManager = CookieManager.getInstance()
        // The cookie is scoped to Util.getBaseUrl of the web view's current URL, so where it lands
        // depends on which page is loaded at call time. For example, key "a" with value "b" sends
        // the string "a=b".
        cookieManager.setCookie(Util.getBaseUrl(webXView?.url),
            "$key=$value"
        )
    }

    /*This method sets a cookie for each key value pair to the current domain name*/
    fun setCookie(hashMap: HashMap<String, String>){
        // map is used only for its side effect here: each entry becomes its own setCookie call
        // against the same base URL.
        hashMap.entries.map {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setCookie(Util.getBaseUrl(webXView?.url), "${it.key}=${it.value}")
        }
    }

    /**
     * The key is not used. The whole cookie string for the current page URL is returned, or null
     * when that URL has no cookies or no page has loaded.
     */
    fun getCookie(key: String) : String?{
        val cookieManager = CookieManager.getInstance()
        val cookies =  cookieManager.getCookie(webXView?.url)
        return cookies
    }

    /*This method to add a custom scheme to the webview*/
    fun addSchemeHandler(scheme: String, schemeHandler: SchemeHandler){
        webXView?.addSchemeHandler(scheme, schemeHandler)
    }

    /*This method to remove a custom scheme handler from the webview*/
    fun removeSchemeHandler(scheme: String){
        webXView?.removeSchemeHandler(scheme)
    }

    /*This method loads the passed error page url in the webview*/
    fun setErrorPage(url: String){
        webXView?.loadUrl(url)
    }

    /*If we want to append an additional string to the user agent, "userAgent" param is used*/
    fun setUserAgent(userAgent: String){
        // The suffix is joined with no separator, so a base string ending in "X" plus "App" gives
        // "XApp". Each call appends again.
        webXView?.settings?.userAgentString = "${webXView?.settings?.userAgentString}${userAgent}"
    }

    /*The component callbacks to its host*/
    interface WebXClientListener {
        fun getPageLoadTime(timeInMillis : Long, url : String?)
        /**
         * From this component the action is "close_activity", "no_internet_connection" or
         * "internet_resume". The payload is always null in those calls.
         */
        fun performAction(action : String, payload: Bundle?)
        fun performAsyncTask(action : String, payload: Bundle?) : Deferred<String>
        fun showProgress(show : Boolean, message : String? = null)
    }

    /*This method is used to pass the WebXClientListener to the WebView*/
    fun setListener(listener : WebXClientListener){
        // The listener goes both to the web view and to this component, which uses it for back
        // handling and network events.
        webXView?.listener = listener
        webXClientListener = listener
        /*Show the progress as soon as the listener is set*/
        webXClientListener?.showProgress(true)
    }

    /*Override Web Chrome Client*/
    @Throws(Exception::class)
    fun setWebChromeClient(client: WebChromeClient?) {
        // Only a WebXChromeClient is accepted. Any other client, including null, throws, and the
        // previous client stays in place.
        if(client is WebXChromeClient){
            webXChromeClient = client
            webXView?.webChromeClient = client
        } else {
            throw Exception("The Web Chrome Client should be a type of com.api.webview.library.client.WebXChromeClient. Please extend the WebXChromeClient class the add your custom functions")
        }
    }

    /*Override the Web Client*/
    @Throws(Exception::class)
    fun setWebViewClient(client: WebViewClient) {
        if(client is WebXClient){
            webXClient = client
            webXView?.webViewClient = client
        } else {
            throw Exception("The WebView Client should be a type of com.api.webview.library.client.WebXClient. Please extend the WebXClient class the add your custom functions")
        }
    }

    /*Added the Download Listener to the webview*/
    @Throws(Exception::class)
    fun setDownloadListener(listener: DownloadListener?) {
        // A null listener is not a DownloadXListener, so null throws here as well.
        if(listener is DownloadXListener){
            webXView?.downloadListener = listener
        } else {
            throw Exception("The DownloadListener should be a type of com.api.webview.library.client.DownloadXListener. Please extend the DownloadXListener class the add your custom functions")
        }
    }

    /*Added the js bridge to the webview*/
    fun addJavascriptInterface(jsObject: Any, name: String) {
        // This throws for any object that is not a JsBridge, even though there is no @Throws
        // annotation.
        if(jsObject is JsBridge){
            jsBridge = jsObject
            webXView?.addJavascriptInterface(jsObject, name)
        } else {
            throw Exception("The Java Script should be a type of com.api.webview.library.bridge.JsBridge. Please extend the JsBridge class the add your custom functions")
        }
    }

    fun goBack() {
        // The page is asked first. A blank result, or the text "null" (the page returned nothing),
        // means the page did not handle it. Native history back is then used, and at the start of
        // the history the host is asked to close. Any other result leaves navigation to the page.
        // This runs asynchronously after the script returns.
        webXView?.evaluateJavascript("javascript:onBackPress()"){value->
            if(value.isBlank() || value == "null"){
                if (webXView?.canGoBack() == true) {
                    webXView?.goBack()
                }else{
                    webXClientListener?.performAction("close_activity", null)
                }
            }
        }
    }

    fun loadUrl(url: String) {
        this.url = url
        webXView?.loadUrl(url)
    }

    private fun addDefaultProgress(){
        // On the first call from a constructor the bar is not yet a child, so it is added with
        // wrap-content size and centred. Later calls through toggleProgress(true) only make it
        // visible again.
        if(progressBar != null && hasChildView(progressBar!!)){
            progressBar?.visibility = VISIBLE
        }else{
            progressBar?.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }

            progressBar?.let { addView(it) }
        }
    }

    private fun showNoInternetErrorView(){
        // Setting the flag makes the next onNetworkAvailable restore the page.
        isInternetLost = true
        // A connected notice still shown is replaced, so the message takes its own text and color.
        snackbarView?.let { removeView(it) }
        val message = context.getString(R.string.no_internet_message)
        showSnackBar(message, R.color.error_red, false)
        webXClientListener?.performAction("no_internet_connection", null)
    }
    /*This method clears the web cache*/
    fun clearCache(){
        webXView?.clearCache(true)
    }

    private fun showInternetConnectedView(){
        // The order is: clear the full-screen error, reload, reset the flag, swap the banner and
        // tell the host.
        hideErrorView()
        webXView?.reload()
        isInternetLost = false
        snackbarView?.let { removeView(it) }
        val message = context.getString(R.string.internet_message)
        showSnackBar(message, R.color.green, true)
        webXClientListener?.performAction("internet_resume", null)
    }

    private fun showSnackBar(message: String, backgroundColor: Int, timer: Boolean){
        // A banner that is still attached is only made visible, and its text and colour stay as
        // they were. Both callers remove the old banner first, so this check fails and a fresh
        // TextView with the new message is built.
        if(snackbarView != null && hasChildView(snackbarView!!)){
            snackbarView?.visibility = VISIBLE
        }else{
            val layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.BOTTOM
            snackbarView = TextView(context).apply {
                setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        backgroundColor
                    )
                )
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(context, R.color.white))
                textSize = 16f
                setPadding(20, 20, 20, 20)
                text = message
            }
            addView(snackbarView, layoutParams)
        }

        // Only the connected banner uses the timer. The no-internet banner stays until the
        // connected one replaces it.
        if (timer){
            // Removes this snackbar after 3000 ms; a later one that replaced it stays.
            val shownView = snackbarView
            postDelayed({
                shownView?.let { removeView(it) }
            }, 3000L)
        }
    }

    private fun hasChildView(child : View): Boolean {
        // This is a linear scan of direct children only. View equality here is reference equality,
        // so only that exact instance matches.
        for (i in 0 until childCount) {
            if (getChildAt(i) == child) {
                return true
            }
        }
        return false
    }

    /**
     * The web view calls this. true either adds or re-shows the bar, and false hides it without
     * removing it.
     */
    override fun toggleProgress(showProgress: Boolean) {
        if (showProgress){
            addDefaultProgress()
        }else{
            progressBar?.visibility = GONE
        }
    }

    override fun showNoInternetSnackBar() {
        showNoInternetErrorView()
    }

    override fun showErrorView() {
        // The flag is set so that a later network-available event hides this error view and
        // reloads, even if the error was not caused by connectivity.
        isInternetLost = true
        fullscreenErrorView?.showError(R.drawable.error, "Something went wrong. Please reload on any issues faced" )
    }

    private fun hideErrorView() {
        fullscreenErrorView?.hideError()
    }

    fun onDestroy(){
        // Unregisters the callback that each constructor registered through ConnectionUtils.
        ConnectionUtils.unregisterNetworkCallback()
    }

    private fun registerNetworkCallback(){
        // Both callbacks post to this main-thread handler, so banner and view changes run on the
        // UI thread whatever thread delivers the network event.
        val mainHandler = Handler(Looper.getMainLooper())
        ConnectionUtils.registerNetworkCallback(context,
            object : ConnectionUtils.NetworkCallbackUtilListener {
                override fun onNetworkAvailable() {
                    /*If internet is connected after it was lost*/
                    if (isInternetLost) {
                        mainHandler.post {
                            showInternetConnectedView()
                        }
                    }
                }

                override fun onNetworkLost() {
                    // Every loss event rebuilds the red banner and notifies the host, even when
                    // the connection was already marked lost.
                    mainHandler.post {
                        showNoInternetErrorView()
                    }
                }
            })
    }
}
