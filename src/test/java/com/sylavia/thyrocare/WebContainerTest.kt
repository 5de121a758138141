/*
 * Exercises the web container by calling its WebViewClient, WebChromeClient, download listener,
 * back handling and network callback directly on a launched activity. Assertions go through the
 * container's views, the WebView shadow's counters and its last loaded or evaluated script,
 * started intents, toasts and CleverTap events. The lazy chain launches the activity once per test
 * behind the root check, and bar is re-read on every use because the container's errorView moves
 * between null and different bars.
 */
package com.sylavia.thyrocare

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.JsResult
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.Button
import app.webview.BackPressCallback
import app.webview.WebXChromeClient
import app.webview.WebViewContainer
import app.webview.WebXClient
import network.ConnectivityCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

class WebContainerTest : AppTestBase() {

    /**
     * A minimal main-frame GET request with no headers and no redirect; gesture sets whether it
     * counts as user-initiated.
     */
    private class Request(url: String, val gesture: Boolean = false) : WebResourceRequest {
        private val uri = Uri.parse(url)
        override fun getUrl() = uri
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = gesture
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * An error that describes a failed host name lookup, which the container treats as lost
     * connectivity.
     */
    private fun lookupError() = object : WebResourceError() {
        override fun getErrorCode() = -2
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }

    private val activity by lazy { launchBehindRootCheck() }
    private val component by lazy { container(activity) }
    private val webView by lazy { component.webView!! }
    /**
     * Getters, re-read on each use, since the error bar changes during a test.
     */
    private val client get() = shadowOf(webView).webViewClient as WebXClient
    private val bar get() = component.errorView

    @Test
    fun pageLoadShowsAndHidesTheLoadingFeedbackAndReportsTheLoadTime() {
        // Starting a page shows the loading view, its indicator and the progress bar, and reports
        // the URL as loadedurl.
        client.onPageStarted(webView, "https://www.labportal.example/a", null)
        val loading = component.loadingView!!
        assertEquals(View.VISIBLE, loading.visibility)
        assertEquals(View.VISIBLE, loading.indicator.visibility)
        assertEquals(View.VISIBLE, component.progressBar!!.visibility)
        assertEquals("https://www.labportal.example/a", awaitEvent("on_page_started").getString("loadedurl"))

        client.onPageFinished(webView, "https://www.labportal.example/a")
        assertEquals(View.GONE, loading.visibility)
        assertEquals(View.GONE, component.progressBar!!.visibility)
        assertEquals("https://www.labportal.example/a", awaitEvent("on_page_finished").getString("loadedurl"))
        // No bar appears while the network is active.
        assertNull(bar)
        // Feeds the evaluated-JavaScript callback a result of 1234, which comes back as the
        // page_load_time event along with the finished URL.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("1234")
        val time = awaitEvent("page_load_time")
        assertEquals(1234, time.getInt("time"))
        assertEquals("https://www.labportal.example/a", time.getString("url"))

        // Child 1 of the loading view is its Retry button, and a click reloads the WebView once.
        val reloads = shadowOf(webView).reloadInvocations
        (loading.getChildAt(1) as Button).performClick()
        assertEquals(reloads + 1, shadowOf(webView).reloadInvocations)

        shadowOf(connectivity).setDefaultNetworkActive(false)
        // Finishing a page while offline puts up the no-internet bar.
        client.onPageFinished(webView, "https://www.labportal.example/b")
        assertEquals(app.getString(R.string.no_internet_message), bar!!.text.toString())

        val bare = WebViewContainer(activity)
        // A container with no WebView gains no child from showProgressBar.
        bare.showProgressBar()
        assertEquals(0, bare.childCount)
    }

    @Test
    @Config(shadows = [LoadOrderShadow::class])
    fun theFirstPageLoadsWithTheBridgeInPlace() {
        // Cleared first, because the list is static and the lazy webView below performs the launch
        // whose loads get recorded.
        LoadOrderShadow.bridgeAtLoad.clear()
        assertEquals("https://www.labportal.example/", webView.url)
        // Exactly one load happened, and AndroidBridge was already registered when it did.
        assertEquals(listOf(true), LoadOrderShadow.bridgeAtLoad)
    }

    @Test
    fun aCrashedRendererDestroysItsViewAndTheActivityIsRecreated() {
        val controller = launch()
        val crashed = container(controller.get()).webView!!
        val detail = object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        }
        // onRenderProcessGone returns true, then destroys and detaches the crashed WebView.
        assertTrue((shadowOf(crashed).webViewClient as WebXClient).onRenderProcessGone(crashed, detail))
        assertTrue(shadowOf(crashed).wasDestroyCalled())
        assertNull(crashed.parent)
        // After 1.1 s, the same controller's activity holds a new WebView that has loaded the site
        // again.
        idle(1100)
        val fresh = container(controller.get()).webView!!
        assertNotSame(crashed, fresh)
        assertEquals("https://www.labportal.example/", shadowOf(fresh).lastLoadedUrl)
    }

    @Test
    fun connectivityLossAndReturnShowTheBarsAndReload() {
        val reloads = shadowOf(webView).reloadInvocations
        val callback = shadowOf(connectivity).networkCallbacks.single { it is ConnectivityCallback }
        val network = connectivity.activeNetwork!!
        // An available network with no earlier loss leaves the page and the bar alone.
        callback.onAvailable(network)
        idle()
        assertEquals(reloads, shadowOf(webView).reloadInvocations)
        assertNull(bar)

        // A loss shows the red no-internet bar and queues an event with a currenttimestamp field.
        callback.onLost(network)
        idle()
        assertEquals(app.getString(R.string.no_internet_message), bar!!.text.toString())
        assertEquals(app.getColor(R.color.error_red), (bar!!.background as android.graphics.drawable.ColorDrawable).color)
        awaitEvent("no_internet_connection").getString("currenttimestamp")

        // The return reloads once, switches to the green bar, clears hasNoInternet and queues
        // internet_resume.
        callback.onAvailable(network)
        idle()
        assertEquals(reloads + 1, shadowOf(webView).reloadInvocations)
        // Kept in a local because bar is re-read and the green bar is removed later.
        val green = bar!!
        assertEquals(app.getString(R.string.internet_message), green.text.toString())
        assertEquals(app.getColor(R.color.green), (green.background as android.graphics.drawable.ColorDrawable).color)
        awaitEvent("internet_resume")
        assertFalse(component.hasNoInternet)
        // After three seconds, the green bar is detached from its parent.
        idle(3100)
        assertNull(green.parent)
    }

    @Test
    fun backRunsThePageHandlerThenHistoryThenCloses() {
        shadowOf(webView).setCanGoBack(true)
        // Back first evaluates the page's onBackPress handler, and the native step depends on the
        // string it returns.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("javascript:onBackPress()", shadowOf(webView).lastEvaluatedJavascript)
        val callback = shadowOf(webView).lastEvaluatedJavascriptCallback as BackPressCallback
        // A quoted non-null result counts as handled, so history is not touched.
        callback.onReceiveValue("\"handled\"")
        assertEquals(0, shadowOf(webView).goBackInvocations)
        // A null result falls through to history, because canGoBack is true.
        callback.onReceiveValue("null")
        assertEquals(1, shadowOf(webView).goBackInvocations)

        shadowOf(webView).setCanGoBack(false)
        // With no history left, an empty result finishes the activity.
        callback.onReceiveValue("")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linksAreRoutedByScheme() {
        fun route(url: String) = client.shouldOverrideUrlLoading(webView, Request(url))
        val started = shadowOf(activity)

        // Plain http is rewritten to https and loaded by the app, which returns true; an https
        // link returns false, so the WebView loads it itself.
        assertTrue(route("http://www.labportal.example/x"))
        assertEquals("https://www.labportal.example/x", shadowOf(webView).lastLoadedUrl)
        assertFalse(route("https://www.labportal.example/y"))

        // tel opens the dialer, and an app-scheme link starts a view intent carrying that data.
        assertTrue(route("tel:12345"))
        started.nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:12345", it.dataString) }
        assertTrue(route("whatsapp://send?text=hi"))
        assertEquals("whatsapp://send?text=hi", started.nextStartedActivity.dataString)
        assertTrue(route("truecallersdk://verify"))
        // A market link returns false, which leaves it to the WebView.
        assertFalse(route("market://details?id=x"))

        val intentUrl = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"
        assertTrue(route(intentUrl))
        assertNull(started.nextStartedActivity)
        // Registering a browsable resolver for the parsed intent lets the same link start it with
        // the zxing data URI.
        val target = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE)
        shadowOf(app.packageManager).addResolveInfoForIntent(target, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.scanner"; name = "Scan" }
        })
        assertTrue(route(intentUrl))
        assertEquals("zxing://scan/", started.nextStartedActivity.dataString)

        shadowOf(app).checkActivities(true)
        // With activity checks on and no handler, the start throws, and the router shows an error
        // toast instead.
        route("whatsapp://send?text=again")
        assertEquals("Error handling the whatsApp url", ShadowToast.getTextOfLatestToast())

        shadowOf(connectivity).setDefaultNetworkActive(false)
        // While offline, even an https link is consumed and the no-internet bar is shown.
        assertTrue(route("https://www.labportal.example/z"))
        assertEquals(app.getString(R.string.no_internet_message), bar!!.text.toString())
    }

    @Test
    fun pageErrorsReachTheHostAndALookupFailureMarksTheContainerOffline() {
        // A main-frame error shows a toast, marks the container offline, and reports the source
        // URL, type, code and message to CleverTap.
        client.onReceivedError(webView, Request("https://www.labportal.example/e"), lookupError())
        assertEquals("Something went wrong. Please reload on any issues faced", ShadowToast.getTextOfLatestToast())
        assertTrue(component.hasNoInternet)
        val error = awaitEvent("on_error")
        assertEquals("https://www.labportal.example/e", error.getString("sourceUrl"))
        assertEquals("onReceivedError", error.getString("errorType"))
        assertEquals("-2", error.getString("errorCode"))
        assertEquals("net::ERR_NAME_NOT_RESOLVED", error.getString("errorMessage"))

        // The same failure on a gesture-driven request also produces a no_internet_connection
        // event.
        client.onReceivedError(webView, Request("https://www.labportal.example/g", gesture = true), lookupError())
        awaitEvent("no_internet_connection")

        client.onReceivedHttpError(webView, Request("https://www.labportal.example/h"),
            WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null))
        // HTTP and SSL errors are reported too, and are found by their errorCode or errorType
        // fields.
        waitFor("http error") { cleverTapEvents().any { it.second.optString("errorCode") == "404" } }
        client.onReceivedSslError(webView, object : android.webkit.SslErrorHandler() {}, SslError(SslError.SSL_EXPIRED, null as android.net.http.SslCertificate?, "https://www.labportal.example/s"))
        waitFor("ssl error") { cleverTapEvents().any { it.second.optString("errorType") == "onReceivedSslError" } }
    }

    @Test
    fun pageDownloadIsEnqueuedWithTheDownloadManager() {
        // The download listener enqueues exactly one DownloadManager request, for the page's URL.
        shadowOf(webView).downloadListener.onDownloadStart("https://www.labportal.example/report.pdf",
            "agent", "attachment", "application/pdf", 10L)
        val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val queued = downloads.query(DownloadManager.Query())
        assertTrue(queued.moveToFirst())
        assertEquals("https://www.labportal.example/report.pdf", queued.getString(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)))
        assertFalse(queued.moveToNext())
    }

    @Test
    fun pageAlertShowsADialogAndATitleInjectsTheObserver() {
        val chrome = shadowOf(webView).webChromeClient as WebXChromeClient
        var confirmed = false
        val result = JsResult { confirmed = it.result }
        // The alert is handled natively with a dialog that shows the message and an OK button, and
        // the JsResult is confirmed only after the click.
        assertTrue(chrome.onJsAlert(webView, "https://www.labportal.example/", "Saved", result))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Saved", shadowOf(dialog).message.toString())
        assertEquals("OK", dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).text.toString())
        assertFalse(confirmed)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(confirmed)

        // A received title makes the client evaluate a script that observes layout shifts.
        chrome.onReceivedTitle(webView, "Home")
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("observer.observe({ type: 'layout-shift'"))
    }

    @Test
    fun closeActivityFromTheHostFinishes() {
        // Dispatching close_activity through the container's host listener finishes the activity.
        component.listener!!.dispatch(null, "close_activity")
        assertTrue(activity.isFinishing)
    }

    /** Notes, at each page load, whether the page bridge was already on the view. */
    @Implements(WebView::class)
    class LoadOrderShadow : ShadowWebView() {
        @Implementation
        override fun loadUrl(url: String) {
            // Recorded before super.loadUrl, so the entry reflects the state at the moment of
            // loading.
            bridgeAtLoad += getJavascriptInterface("AndroidBridge") != null
            super.loadUrl(url)
        }

        companion object {
            /**
             * Static and shared by every shadowed WebView in the test, which is why the test
             * clears it first.
             */
            val bridgeAtLoad = mutableListOf<Boolean>()
        }
    }
}
