/*
 * Builds a centered white vertical column that holds an indeterminate ProgressBar and a Retry
 * button; the animation methods only toggle the indicator's visibility.
 */
package app.loading

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar

/**
 * The container's loading screen: an indeterminate indicator and a Retry button that calls
 * onRetry.
 */
class LoadingView(context: Context, onRetry: () -> Unit) : LinearLayout(context) {

    val indicator = ProgressBar(context).apply { isIndeterminate = true }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
        addView(indicator)
        // Added second, so the button is child index 1, and callers find it by that position.
        addView(Button(context).apply {
            text = "Retry"
            setOnClickListener { onRetry() }
        })
    }

    fun playAnimation() {
        indicator.visibility = VISIBLE
    }

    fun pauseAnimation() {
        // INVISIBLE rather than GONE keeps the indicator's space, so the Retry button does not
        // move.
        indicator.visibility = INVISIBLE
    }
}
