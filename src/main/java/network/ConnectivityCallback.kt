/*
 * Reads App.connectionStateHandler at every event, so changes that arrive while it is null are
 * dropped, and a replaced handler receives the later ones.
 */
package network

import android.net.ConnectivityManager
import android.net.Network
import app.App

/**
 * The default-network callback; it hands each change to the current App.connectionStateHandler.
 */
class ConnectivityCallback : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        App.connectionStateHandler?.onNetworkAvailable()
    }

    override fun onLost(network: Network) {
        App.connectionStateHandler?.onNetworkLost()
    }
}
