/*
 * Holds nullable, mutable singletons that all start null; readers such as ConnectivityCallback
 * must cope with null until MainActivity assigns them.
 */
package app

import android.net.ConnectivityManager
import connectivity.ConnectionStateHandler
import network.ConnectivityCallback

/**
 * Process-wide connectivity state: MainActivity sets these when it builds the web container, and
 * unregisters the callback in onDestroy.
 */
object App {
    var connectivityManager: ConnectivityManager? = null
    var networkCallback: ConnectivityCallback? = null
    var connectionStateHandler: ConnectionStateHandler? = null
}
