/*
 * Calls the page bridge objects of a launched container directly, as page script would, and checks
 * their effects through Robolectric shadows: toasts, the clipboard, started intents, permission
 * requests, loaded JavaScript and CleverTap events. Every test works on an activity from
 * launchBehindRootCheck, so the root-screen start and the finish from the launch do not show up in
 * its assertions.
 */
package com.sylavia.thyrocare

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.provider.Browser
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import app.jsbridge.JsBridge
import com.quavinor.ui.activities.DeviceRootedActivity
import com.sun.net.httpserver.HttpServer
import com.sylavia.thyrocare.bridge.JavaScriptBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

class BridgeTest : AppTestBase() {

    /**
     * JUnit makes a new instance for each test, so each test launches its own activity on first
     * use.
     */
    private val activity by lazy { launchBehindRootCheck() }
    private val webView by lazy { container(activity).webView!! }
    private val bridge by lazy { shadowOf(webView).getJavascriptInterface("AndroidBridge") as JsBridge }
    /**
     * A getter that pops the next started intent, so each read consumes one intent, in order.
     */
    private val started get() = shadowOf(activity).nextStartedActivity

    /**
     * Registers a resolver for the intent, so package-manager queries for it find the given
     * package.
     */
    private fun handles(intent: Intent, packageName: String) =
        shadowOf(app.packageManager).addResolveInfoForIntent(intent, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "$packageName.Main" }
        })

    @Test
    fun messagesShowToastsAndCopy() {
        bridge.showToast("Hello", Toast.LENGTH_LONG)
        assertEquals("Hello", ShadowToast.getTextOfLatestToast())
        bridge.copyToClipboard("ABC-123")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("ABC-123", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Text copied to clipboard", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun localStorageSavesFetchesUpdatesListsAndDeletes() {
        assertEquals("", bridge.fetchFromLocalStorage("missing"))
        assertTrue(bridge.saveToLocalStorage("user", "{\"id\":1}", false))
        // Only this save passes true; the toast count of 1 shows that the save with false stayed
        // silent.
        bridge.saveToLocalStorage("city", "Pune", true)
        // Storage writes finish on another thread, so the reads are polled.
        waitFor("saved") { bridge.fetchFromLocalStorage("city") == "Pune" && bridge.fetchFromLocalStorage("user") == "{\"id\":1}" }
        waitFor("store toast") { ShadowToast.getTextOfLatestToast() == "Data stored successfully into the local storage." }
        assertEquals(1, ShadowToast.shownToastCount())

        bridge.updateLocalStorage("city", "Mumbai", false)
        waitFor("updated") { bridge.fetchFromLocalStorage("city") == "Mumbai" }
        assertEquals(1, ShadowToast.shownToastCount())
        // The key list comes back as a bracketed, comma-separated string, and the test compares
        // sets so it does not rely on key order.
        assertEquals(setOf("city", "user"), bridge.fetchKeyListFromLocalStorage().trim('[', ']').split(", ").toSet())

        bridge.deleteFromLocalStorage("user", true)
        waitFor("deleted") { bridge.fetchFromLocalStorage("user") == "" }
        waitFor("delete toast") { ShadowToast.getTextOfLatestToast() == "Data deleted successfully." }
        assertEquals("[city]", bridge.fetchKeyListFromLocalStorage())
    }

    @Test
    fun intentsOpenTheDialerShareSheetsAndBrowsers() {
        bridge.openDialer("1800")
        started.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:1800", it.dataString) }

        bridge.openShareIntent("Report ready")
        started.let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            assertEquals("Report ready", it.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        }

        // With activity checks on, starting an intent that no app resolves throws, so the bridge
        // must fall back to an intent without a package.
        shadowOf(app).checkActivities(true)
        handles(Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.chat")
        bridge.shareToApp("com.example.absent", "Hi")
        started.let { assertNull(it.`package`); assertEquals("Hi", it.getStringExtra(Intent.EXTRA_TEXT)) }

        handles(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://www.labportal.example")), "com.example.browser")
        bridge.openBrowserActivity("www.labportal.example", "com.example.absent")
        started.let { assertNull(it.`package`); assertEquals("http://www.labportal.example", it.dataString) }
        shadowOf(app).checkActivities(false)

        // The color string becomes the toolbar color extra, and the custom tab intent also carries
        // a session key and an Accept-Language header.
        bridge.openCustomChromeBrowserTab("https://www.labportal.example/t", "#336699")
        started.let {
            assertEquals("https://www.labportal.example/t", it.dataString)
            assertEquals(Color.parseColor("#336699"), it.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0))
            assertTrue(it.extras!!.containsKey(CustomTabsIntent.EXTRA_SESSION))
            assertFalse(it.getBundleExtra(Browser.EXTRA_HEADERS)!!.getString("Accept-Language").isNullOrEmpty())
        }
        assertFalse(bridge.openExternalIntent("com.example", "x://y"))
    }

    @Test
    fun shareWithImageDownloadsItAndSharesItsFile() {
        // Port 0 lets the system pick a free port, which is read back through server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/photo.jpg") { exchange ->
            val body = byteArrayOf(-1, -40, -1, -32, 1, 2, 3)
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // The server stops right after this call, so the download must complete inside it.
            bridge.openShareIntent("Look", "http://127.0.0.1:${server.address.port}/photo.jpg")
        } finally {
            server.stop(0)
        }
        val shared = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = shared.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
        // The shared stream is a content URI under the app's fileprovider authority, and reading
        // it back gives the 7 bytes the server sent.
        assertEquals("com.sylavia.thyrocare.fileprovider", uri.authority)
        assertEquals(7, app.contentResolver.openInputStream(uri)!!.use { it.readBytes().size })
    }

    @Test
    fun hostActionsStartRequestRestartAndClose() {
        bridge.startActivity(DeviceRootedActivity::class.java.name, "{\"from\":\"page\"}")
        started.let {
            assertEquals(DeviceRootedActivity::class.java.name, it.component!!.className)
            assertEquals("{\"from\":\"page\"}", it.getStringExtra("params"))
        }

        // The rationale text appears as a toast before the permission request is made.
        bridge.requestPermissions(arrayOf(Manifest.permission.CAMERA), "The camera scans your prescription.")
        assertEquals("The camera scans your prescription.", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))

        bridge.restartApp()
        started.let {
            assertEquals(MainActivity::class.java.name, it.component!!.className)
            assertTrue(it.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        }
        assertTrue(activity.isFinishing)
        // Clearing the finishing flag set by restartApp lets the next assertion credit
        // closeActivity alone.
        shadowOf(activity).resetIsFinishing()
        bridge.closeActivity()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun runAsyncAnswersThePageWithTheHostsResultOrTheError() {
        bridge.runAsync("cb1", "no_internet_connection", "{}")
        // The answer reaches the page as a posted javascript: URL load, which runs only when the
        // main looper idles.
        idle()
        // On success the named callback receives true and the host's result, here true.
        assertEquals("javascript:cb1(true, JSON.stringify(true))", shadowOf(webView).lastLoadedUrl)
        awaitEvent("no_internet_connection")

        bridge.runAsync("cb2", "fly", "{}")
        idle()
        // An unknown action fails the Deferred, and the page receives false with the exception's
        // toString as a JSON string.
        assertEquals("javascript:cb2(false, JSON.stringify(\"java.lang.IllegalArgumentException: Unknown action: fly\"))",
            shadowOf(webView).lastLoadedUrl)

        bridge.runAsync("cb3", "on_page_started", "{\"url\":\"https://www.labportal.example/p\"}")
        idle()
        // The url field of the JSON argument arrives in the CleverTap event as loadedurl.
        assertEquals("https://www.labportal.example/p", awaitEvent("on_page_started").getString("loadedurl"))
    }

    @Test
    fun metricsCallsAreAccepted() {
        // Only checks that each metrics entry point accepts its arguments without throwing.
        bridge.receiveMetrics(1f, 2f, 3f, 0.1f)
        bridge.onPerformanceMetrics("{\"ttfb\":10}")
        bridge.onFID("5")
        bridge.onLCP("1200")
        bridge.onCLS("0.01")
        bridge.onDOMContentLoaded()
        bridge.setPageTitle("Home")
    }

    @Test
    fun retryButtonFromABridgeThreadReloadsOnTheUiThread() {
        val channel = shadowOf(webView).getJavascriptInterface("WebBridgeChannel") as JavaScriptBridge
        val reloads = shadowOf(webView).reloadInvocations
        // When called off the main thread, the retry only posts the reload, so the count changes
        // after the main looper runs.
        val thread = Thread { channel.retryButtonClick() }
        thread.start()
        thread.join()
        assertEquals(reloads, shadowOf(webView).reloadInvocations)
        idle()
        assertEquals(reloads + 1, shadowOf(webView).reloadInvocations)
    }
}
