/*
 * Joins the DNS server addresses of every known network into one comma-separated string, keeping
 * only the addresses that isValidIp accepts. A null context, a missing service or no valid address
 * gives an empty string.
 */
package device.util

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import androidx.annotation.RequiresPermission
import k4.isValidIp

/**
 * DNS 服务器地址获取助手
 * 用于获取系统配置的 DNS 服务器地址
 */
object DnsServerLookup {

    /**
     * 获取系统 DNS 服务器地址
     * @param context 上下文
     * @return DNS 服务器地址列表，多个地址用逗号分隔，如 "192.168.1.1,8.8.8.8"
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun getDnsServers(context: Context?): String {
        // 获取 ConnectivityManager
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return ""
        val dnsServers = mutableListOf<String>()
        // Networks without link properties are skipped. Servers are appended in network order, so
        // a server seen on two networks appears twice.
        connectivityManager.allNetworks.forEach { network ->
            // 获取网络链接属性
            val linkProperties = connectivityManager.getLinkProperties(network)
            // 收集 DNS 服务器地址
            linkProperties?.dnsServers?.forEach { dnsAddress ->
                dnsAddress.hostAddress?.also { address ->
                    // 过滤：只保留IPv4和IPv6地址，排除除此之外的地址
                    if (address.isValidIp()) {
                        dnsServers.add(address)
                    }
                }
            }
        }
        return when {
            dnsServers.isNotEmpty() -> dnsServers.joinToString(",")
            else -> ""
        }
    }
}
