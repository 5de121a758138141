/*
 * Drives a single Robolectric launch for manual inspection rather than for assertions. start can
 * turn the default network off, then builds MainActivity, advances the main looper two seconds,
 * and launches the first activity MainActivity started, if there is one. show prints the visible
 * view tree and renders the decor view into a PNG. print walks that tree recursively, adding the
 * text of TextViews and the loaded URL and bridge names of WebViews.
 */
package com.sylavia.thyrocare

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the app as Robolectric, its host, does: MainActivity is launched, the main looper runs
 * past the launch delay, and an activity it starts is launched in turn. Prints what each screen
 * shows and saves a PNG of each window under target/.
 * Run: mvn -q test -Dtest=AppLauncher [-Dlauncher.offline=true]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        if (System.getProperty("launcher.offline") == "true") {
            val context = RuntimeEnvironment.getApplication()
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Set before the activity is built, so its onCreate already sees no active network.
            shadowOf(connectivity).setDefaultNetworkActive(false)
        }
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        show(activity, "main")
        // Only one follow-on screen is launched; any further started intents stay unread.
        val next = shadowOf(activity).nextStartedActivity
        if (next != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            // Building with the captured intent hands the follow-on activity its extras, such as
            // params.
            activity = Robolectric.buildActivity(type, next).setup().get()
            ShadowLooper.idleMainLooper()
            show(activity, "next")
        }
        println("The start ends on: ${activity.javaClass.name}")
    }

    private fun show(activity: Activity, name: String) {
        println("== ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
        val root = activity.window.decorView
        print(root, "")
        // A window that has not been laid out has zero size, and coercing to 1 keeps createBitmap
        // from rejecting it.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: ${file.absolutePath}")
    }

    private fun print(view: View, indent: String) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        val line = StringBuilder("$indent${view.javaClass.simpleName}")
        if (view is TextView) line.append(" \"${view.text}\"")
        if (view is WebView) {
            val shadow = shadowOf(view)
            // The registered bridge names come from the shadow's private javascriptInterfaces map
            // and are sorted so the output stays stable between runs.
            val objects = ReflectionHelpers.getField<Map<String, Any>>(shadow, "javascriptInterfaces").keys
            line.append(" url=${shadow.lastLoadedUrl} objects=${objects.sorted()}")
        }
        println(line)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
