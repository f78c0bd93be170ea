package app.vpn

import android.net.VpnService

// A piece of work of the VPN service; subclasses say what run() does.
abstract class ProxyTask<T>(val vpn: VpnService) {
    abstract suspend fun run(): T
}
