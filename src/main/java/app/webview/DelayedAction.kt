/*
 * Runnable that the container posts to run later; its action code picks what happens to the
 * container's message bar, loading view and page.
 */
package app.webview

import android.view.View
import com.sylavia.thyrocare.R

class DelayedAction(val owner: WebViewContainer, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            WebViewContainer.NONE ->
                owner.removeView(owner.errorView)

            1 -> {
                owner.showNoInternet()
            }
            else -> {
                // Any code other than NONE or 1 treats the connection as back: the page reloads,
                // the bar is removed, and a green message, which posts its own removal, takes its
                // place.
                owner.loadingView?.visibility = View.INVISIBLE
                owner.webView?.reload()
                owner.hasNoInternet = false
                owner.removeView(owner.errorView)
                val message = (owner.context.getString(R.string.internet_message))
                owner.showMessage(R.color.green, message)
                owner.listener?.dispatch(null, "internet_resume")
            }
        }
    }
}
