/*
 * Gives tests a common launch path and ways to wait for and read asynchronous results. launch sets
 * the default network, builds MainActivity, and advances the main looper 1.1 s so delayed start-up
 * work runs. waitFor alternates idling the looper with short sleeps, for work that finishes on
 * background threads. The CleverTap helpers parse the SDK's queued-event log lines into pairs of
 * event name and JSON data.
 */
package com.sylavia.thyrocare

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.FrameLayout
import app.webview.WebViewContainer
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

/** Starts MainActivity as the host does and reads what reached the real CleverTap SDK. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /**
     * Getters rather than stored values, so each read uses the current test's application.
     */
    val app get() = RuntimeEnvironment.getApplication()
    val connectivity get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun launch(online: Boolean = true): ActivityController<MainActivity> {
        shadowOf(connectivity).setDefaultNetworkActive(online)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(1100)
        return controller
    }

    /**
     * The launch ends on the root screen (the check stays in force) and asks for a permission:
     * those starts and the finish are taken off, so that a test of a job behind it sees its own.
     */
    fun launchBehindRootCheck(): MainActivity = launch().get().also {
        // Drains every queued started activity, so later assertions see only the intents the test
        // itself causes.
        while (shadowOf(it).nextStartedActivity != null) continue
        shadowOf(it).resetIsFinishing()
    }

    fun container(activity: MainActivity): WebViewContainer =
        activity.findViewById<FrameLayout>(R.id.webview_container).getChildAt(0) as WebViewContainer

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)

    /** Waits for work that the SDKs and Paper do on their own threads. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // At most 100 rounds with 50 ms sleeps, about five seconds of wall time, before the final
        // check fails.
        repeat(100) {
            idle()
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("timed out waiting for $what", condition())
    }

    /** The events CleverTap queued, each as its name and data. */
    fun cleverTapEvents(): List<Pair<String, JSONObject>> = ShadowLog.getLogs()
        .filter { it.tag.startsWith("CleverTap") && it.msg.startsWith("Queued event: ") }
        .map { JSONObject(it.msg.removePrefix("Queued event: ")) }
        .filter { it.has("evtName") }
        .map { it.getString("evtName") to it.getJSONObject("evtData") }

    fun awaitEvent(name: String): JSONObject {
        waitFor("CleverTap event $name") { cleverTapEvents().any { it.first == name } }
        // Takes the newest match, so a test that triggers the same event twice reads the later
        // data.
        return cleverTapEvents().last { it.first == name }.second
    }
}
