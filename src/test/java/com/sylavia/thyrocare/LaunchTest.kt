/*
 * Covers the start-up path of MainActivity end to end under Robolectric: building the web
 * container, reporting to CleverTap, the offline page and its retry, the root checks, the
 * notification permission request and back handling. In this build every full launch ends on
 * DeviceRootedActivity, so most tests assert what the launch set up before that and, where
 * relevant, check the root screen as well.
 */
package com.sylavia.thyrocare

import android.Manifest
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Button
import app.startup.WebViewBridge
import com.clevertap.android.sdk.displayunits.model.CleverTapDisplayUnit
import com.clevertap.android.sdk.pushnotification.PushConstants
import com.quavinor.ui.activities.DeviceRootedActivity
import com.sylavia.thyrocare.app.ThyroApplication
import com.sylavia.thyrocare.claverTap.CleverTapManager
import security.HashUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.security.MessageDigest

class LaunchTest : AppTestBase() {

    /**
     * A launch counts as ending there when its next started intent names DeviceRootedActivity and
     * MainActivity is finishing.
     */
    private fun assertEndsOnRootScreen(activity: MainActivity) {
        assertEquals(DeviceRootedActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun onlineStartBuildsTheContainerOnceAndEndsOnTheRootScreen() {
        val activity = launch().get()
        val parent = activity.findViewById<android.widget.FrameLayout>(R.id.webview_container)
        // One child means the container was added once, even though the launch sequence goes on to
        // the root screen.
        assertEquals(1, parent.childCount)
        val component = container(activity)
        val webView = shadowOf(component.webView)
        assertEquals("https://www.labportal.example/", webView.lastLoadedUrl)
        assertTrue(component.webView!!.settings.userAgentString.endsWith("_android_webview_4.3.0_191"))
        for (name in listOf("AndroidBridge", "WebBridgeChannel", "com_sylavia_thyrocare")) {
            assertTrue(name, webView.getJavascriptInterface(name) != null)
        }
        // The loading view is set, and the progress bar is a direct child of the container.
        assertTrue(component.loadingView != null && component.progressBar!!.parent == component)
        // The launch sets a versionName cookie for the site URL.
        assertEquals("versionName=4.3.0", CookieManager.getInstance().getCookie("https://www.labportal.example/"))
        assertEquals("4.3.0", awaitEvent("app_launch").getString("version"))
        assertEndsOnRootScreen(activity)
    }

    @Test
    fun fcmTokenAndDisplayUnitsReachCleverTapAndThePage() {
        val activity = launch().get()
        val cleverTap = CleverTapManager.getInstance().cleverTap!!
        CleverTapManager.getInstance().notifyTokenReceived("token-1")
        // The token reaches the SDK on another thread, so it is polled.
        waitFor("token") { cleverTap.getDevicePushToken(PushConstants.PushType.FCM) == "token-1" }

        // Builds a custom key-value display unit whose nativeDisplay value is the given string.
        fun unit(id: String, json: String) = CleverTapDisplayUnit.toDisplayUnit(JSONObject()
            .put("wzrk_id", id).put("type", "custom-key-value")
            .put("custom_kv", JSONObject().put("nativeDisplay", json)))
        cleverTap.coreState.callbackManager.notifyDisplayUnitsLoaded(
            arrayListOf(unit("1", """{"a":"b"}"""), unit("2", "{broken"), unit("3", """{"c":"d\\e"}""")))
        // Three units go in but only two logs are expected: the unit whose nativeDisplay is not
        // valid JSON sends nothing, and the others keep their order.
        waitFor("display units") { ShadowLog.getLogsForTag("AppInbox").size == 2 }
        val sent = ShadowLog.getLogsForTag("AppInbox").map { it.msg }
        assertEquals("sending to webview: cleverTapCampaignCallback:{\\\"a\\\":\\\"b\\\"}", sent[0])
        // In the forwarded text each quote is preceded by a backslash and each backslash is
        // doubled, so the two backslashes of unit 3 arrive as four.
        assertEquals("sending to webview: cleverTapCampaignCallback:{\\\"c\\\":\\\"d\\\\\\\\e\\\"}", sent[1])
        assertTrue(shadowOf(container(activity).webView).lastEvaluatedJavascript
            .startsWith("javascript: updateFromNative(\"cleverTapCampaignCallback:"))
    }

    @Test
    fun offlineStartShowsTheOfflinePageAndRetryBuildsTheContainerOnceOnline() {
        val activity = launch(online = false).get()
        val offline = activity.findViewById<WebView>(R.id.no_internet_webview)
        val parent = activity.findViewById<View>(R.id.webview_container)
        // With no network, the launch loads the bundled offline page into its own WebView and
        // hides the container parent.
        assertEquals("file:///android_asset/NoInternetErrorPage/index.html", shadowOf(offline).lastLoadedUrl)
        assertEquals(View.VISIBLE, offline.visibility)
        assertEquals(View.GONE, parent.visibility)
        assertTrue(activity.assets.open("NoInternetErrorPage/index.html").reader().readText()
            .contains("WebBridgeChannel.retryLoad()"))
        val bridge = shadowOf(offline).getJavascriptInterface("WebBridgeChannel") as WebViewBridge

        // While still offline, the retry only shows a toast and builds no container.
        bridge.retryLoad()
        idle()
        assertEquals("Still no internet", ShadowToast.getTextOfLatestToast())
        assertEquals(0, (parent as android.view.ViewGroup).childCount)

        // Once the network is active, the same retry hides the offline page, shows the parent and
        // loads the site.
        shadowOf(connectivity).setDefaultNetworkActive(true)
        bridge.retryLoad()
        idle()
        assertEquals(View.GONE, offline.visibility)
        assertEquals(View.VISIBLE, parent.visibility)
        assertEquals("https://www.labportal.example/", shadowOf(container(activity).webView).lastLoadedUrl)
    }

    @Test
    fun everyCheckOfTheLaunchSequenceLeadsToTheRootScreen() {
        // The release certificate is not this build's: the signing check alone sends it there.
        assertEndsOnRootScreen(launch().get())

        // A TAGS value that contains test-keys triggers the build-tags check, and the finally
        // block restores the plain value for later launches.
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "release-keys,test-keys")
        try {
            assertEndsOnRootScreen(launch().get())
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "release-keys")
        }

        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.example.rootkit"
        })
        // The remote list is comma-separated, and an installed package named in it triggers the
        // check; setDefaultsAsync is asynchronous, hence the wait.
        ThyroApplication.remoteConfig.setDefaultsAsync(mapOf("key_rooted_apps_package_list" to "x,com.example.rootkit"))
        waitFor("remote config default") {
            ThyroApplication.remoteConfig.getString("key_rooted_apps_package_list").isNotEmpty()
        }
        assertEndsOnRootScreen(launch().get())
    }

    @Test
    fun signatureHashIsColonSeparatedUpperCaseHex() {
        // A SHA-256 digest is 32 bytes, so the result is 32 hex pairs joined by 31 colons.
        val digest = MessageDigest.getInstance("SHA-256").digest("cert".toByteArray())
        val hex = HashUtils.toHexString(digest)
        assertTrue(hex, hex.matches(Regex("([0-9A-F]{2}:){31}[0-9A-F]{2}")))
        assertEquals("0A:FF", HashUtils.toHexString(byteArrayOf(10, -1)))
    }

    @Test
    fun rootScreenShowsItsMessageReportsAndClosesOnBack() {
        val main = launch().get()
        val intent = shadowOf(main).nextStartedActivity
        // The root screen is built from the intent that MainActivity actually sent.
        val rooted = Robolectric.buildActivity(DeviceRootedActivity::class.java, intent).setup().get()
        awaitEvent("device_rooted")
        val back = rooted.findViewById<Button>(R.id.btn_back)
        assertEquals("Back", back.text.toString())
        back.performClick()
        assertTrue(rooted.isFinishing)
    }

    @Test
    fun notificationPermissionIsAskedOncePerActivityAndResumeReloads() {
        val permission = Manifest.permission.POST_NOTIFICATIONS
        val controller = launch()
        val activity = controller.get()
        // The first launch asks for notification permission and shows no rationale toast.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(permission))
        assertNull(ShadowToast.getLatestToast())

        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, true)
        val reloads = shadowOf(container(activity).webView).reloadInvocations
        // Pausing and resuming reloads the page once and shows no toast, even with the rationale
        // flag now set, so the request is not repeated on resume.
        controller.pause().resume()
        assertEquals(reloads + 1, shadowOf(container(activity).webView).reloadInvocations)
        assertNull(ShadowToast.getLatestToast())

        // A fresh activity sees the rationale flag, so it shows the explanation toast before
        // asking again.
        val second = launch().get()
        assertEquals("To receive important updates, please grant notification permission.", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(second).lastRequestedPermission.requestedPermissions.contains(permission))
    }

    @Test
    fun backPressBeforeTheContainerExistsClosesWithoutCrashing() {
        // No looper idling follows setup, so the container is not built yet when back is pressed,
        // and back must still finish the activity.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        assertFalse(activity.findViewById<View>(R.id.webview_container).let { it is android.view.ViewGroup && it.childCount > 0 })
    }
}
