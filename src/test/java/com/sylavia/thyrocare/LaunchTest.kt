package com.sylavia.thyrocare

import android.widget.FrameLayout
import app.webview.WebViewContainer
import com.quavinor.ui.activities.DeviceRootedActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launchBuildsContainerAndEndsOnRootScreen() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS)
        val container = activity.findViewById<FrameLayout>(R.id.webview_container)
        val component = container.getChildAt(0) as WebViewContainer
        assertEquals("https://www.labportal.example/", shadowOf(component.webView).lastLoadedUrl)
        assertEquals(DeviceRootedActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
