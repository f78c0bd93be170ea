package web

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import application.AppContextHolder

/**
 * Tells the page's host about connectivity: onResponse(true, ...) at once when no network is
 * usable, onLost whenever the default network goes.
 */
class WebBridge {

    fun registerNetworkCallback(
        onResponse: (Boolean, String?) -> Unit,
        onLost: (Network, String?) -> Unit
    ) {
        val manager = AppContextHolder.getAppContext()
            .getSystemService(ConnectivityManager::class.java) ?: return
        val capabilities = manager.activeNetwork?.let { manager.getNetworkCapabilities(it) }
        val usable = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        onResponse(!usable, if (usable) null else "no network")
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) = onLost(network, "network lost")
        })
    }
}
