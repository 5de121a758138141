/*
 * Receives calls from the network callback's thread and posts a DelayedAction to the handler, code
 * 1 for a loss and 2 for a return, so container changes run on that handler's thread.
 */
package connectivity

import android.os.Handler
import app.webview.DelayedAction
import app.webview.WebViewContainer

/**
 * Turns default-network changes into the container's bars, on the handler's (main) thread: a loss
 * shows the red no-internet bar, and a return after a loss reloads the page with the green bar.
 */
class ConnectionStateHandler(val container: WebViewContainer, val handler: Handler) {

    fun onNetworkLost() {
        handler.post(DelayedAction(container, 1))
    }

    fun onNetworkAvailable() {
        // A network that comes without an earlier loss changes nothing.
        if (container.hasNoInternet) {
            handler.post(DelayedAction(container, 2))
        }
    }
}
