package web

import android.net.ConnectivityManager
import android.net.Network
import application.AppContextHolder

/**
 * Tells the page's host about connectivity: onResponse(true, ...) at once when no network is
 * connected, onLost whenever the default network goes.
 */
class WebBridge {

    @Suppress("DEPRECATION")
    fun registerNetworkCallback(
        onResponse: (Boolean, String?) -> Unit,
        onLost: (Network, String?) -> Unit
    ) {
        val manager = AppContextHolder.getAppContext()
            .getSystemService(ConnectivityManager::class.java) ?: return
        val connected = manager.activeNetworkInfo?.isConnected == true
        onResponse(!connected, if (connected) null else "no network")
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) = onLost(network, "network lost")
        })
    }
}
