/*
 * Wraps the native Bridge proxy. startProxy hands it a tun descriptor, its settings and a callback
 * that looks up which app owns a connection; reloadConfig swaps the configuration while the proxy
 * runs, and stopProxy shuts it down. The coroutine run step does nothing, so all work goes through
 * these direct calls.
 */
package app.vpn

import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import androidx.core.content.ContextCompat
import app.util2.resolveSocketAddress
import com.proxy.inline.Bridge
import com.proxy.inline.FindUid

class ProxyController(vpn: VpnService) :
    ProxyTask<Unit>(vpn) {
    /**
     * Looked up once at construction; the non-null assertion throws if the service cannot be
     * obtained.
     */
    private val connectivityManager: ConnectivityManager =
        ContextCompat.getSystemService(vpn, ConnectivityManager::class.java)!!

    override suspend fun run() {
    }

    fun startProxy(device: TunDevice): String {
        Bridge.apply {
            return start(
                device.encrypt,
                device.fd,
                device.logLevel,
                device.logOutput,
                device.config,
                device.resourceDir,
                "0",
                object : FindUid {
                    override fun queryUid(
                        protocol: Int, source: String, target: String
                    ): Int {
                        // Looking up a connection's owner is only possible from Android Q, so
                        // older systems get -1, and so does any failure of the lookup.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return -1
                        return try {
                            connectivityManager.getConnectionOwnerUid(
                                protocol, resolveSocketAddress(source), resolveSocketAddress(target)
                            )
                        } catch (e: Throwable) {
                            -1
                        }
                    }
                },
            )
        }
    }

    fun stopProxy() {
        return Bridge.stop()
    }

    fun reloadConfig(newConfig: String): String {
        return Bridge.reload(newConfig)
    }

    data class TunDevice(
        val encrypt: Boolean, val fd: String, var config: String, val logLevel: String,
        val logOutput: String, val resourceDir: String
    )
}
