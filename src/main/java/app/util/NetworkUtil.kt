/*
 * Answers connectivity questions and probes TCP ports. The capability checks share
 * getActiveCapabilities, which returns null whenever the context, the service or the active
 * network is missing, and each wrapper turns that null into false. The NetworkInfo checks read the
 * legacy per-type state instead. pingHost times one TCP connect, and isPortClosed reuses it
 * against the loopback address.
 */
package app.util

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket

/**
 * 网络工具
 */
object NetworkUtil {


    /**
     * 查找空闲端口
     */
    fun findFreePort():Int{
        val socket = Socket()
        socket.soTimeout=1000
        // Binding to port 0 lets the OS pick an unused local port. The socket is closed before the
        // method returns, so the port is only known to have been free at that moment.
        socket.bind(InetSocketAddress(0))// 创建一个 InetSocketAddress 对象并绑定到一个随机可用的端口
        val freePort = socket.localPort// 获取未占用的端口号
        socket.close()
        return freePort
    }

    /**
     * 网络状态获取
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun getActiveCapabilities(context: Context?): NetworkCapabilities? {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // With no active network, activeNetwork is null and the lookup yields null capabilities.
        return manager?.getNetworkCapabilities(manager.activeNetwork)
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun hasActiveNetwork(context: Context?): Boolean {
        // Gives the same answer as hasNetworkCapabilities: true whenever an active network exists,
        // whether or not it reaches the internet.
        return hasNetworkCapabilities(context)
    }

    /**
     * 检测当前活动网络是否可用
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun isActiveNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val activeNetworkInfo = manager?.activeNetworkInfo
        // A null context, a missing service or no active network all give false.
        return activeNetworkInfo?.isAvailable ?: false
    }

    /**
     * 检测当前移动网络是否可用，此处不是需要使移动网络打开,
     * 而是设备可能支持移动数据连接，但连接只是暂时不可用
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun isMobileNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Reads the mobile network entry by type rather than the active network, so this can be
        // true while WiFi carries the traffic.
        val activeNetworkInfo = manager?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        return activeNetworkInfo?.isAvailable ?: false
    }

    /**
     * 检测当前Wifi网络是否可用，此处不是需要使Wifi打开,
     * 而是设备可能支持Wifi连接，但连接只是暂时不可用
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun isWifiAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val activeNetworkInfo = manager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return activeNetworkInfo?.isAvailable ?: false
    }

    /**
     * 检测当前是否存在可用的网络连接
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun hasNetworkCapabilities(context: Context?): Boolean {
        // Having capabilities only shows that a network is active. Neither the transport nor
        // validation is checked.
        return getActiveCapabilities(context) != null
    }

    /**
     * 检测移动数据是否开启
     */
    @Suppress("DEPRECATION")
    fun isMobileDataEnabled(context: Context?): Boolean {
        // Only the service lookup is inside the try. A missing or unexpected service gives false.
        val telephonyManager = try {
            val phone = context?.getSystemService(Context.TELEPHONY_SERVICE)
            phone as? TelephonyManager
        } catch (e: Exception) {
            null
        }
        if (telephonyManager == null) {
            return false
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            telephonyManager.isDataEnabled
        } else {
            // Before O, the getDataEnabled method is called by reflection.
            val method = telephonyManager.javaClass.getDeclaredMethod("getDataEnabled")
            method.invoke(telephonyManager) as Boolean
        }
    }

    /**
     * 检测当前是否处于蜂窝网络
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun hasCellular(context: Context?): Boolean {
        val capabilities = getActiveCapabilities(context) ?: return false
        // True when the active network uses a cellular transport. A null context or no active
        // network gives false.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    /**
     * 检测当前 SIM 卡网络连通性
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun isCellular(context: Context): Boolean {
        return hasCellular(context)
    }

    /**
     * 检测当前是否处于 Wifi 网络
     */
    @RequiresApi(Build.VERSION_CODES.M)
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun hasWifi(context: Context?): Boolean {
        val capabilities = getActiveCapabilities(context) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /**
     * 检测当前 Wifi 网络连通性
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun isWifi(context: Context): Boolean {
        return hasWifi(context)
    }


    /**
     * Ping 指定域名
     *
     * 需要定义超时，否则将阻塞 UI 等待返回结果
     */
    fun pingHost(url: String, port: Int): Int {
        // Returns the connect time in milliseconds, or -1 when the connect fails or times out. A
        // very fast connect can return 0.
        var socket: Socket? = null
        var time = 0L
        var res = 0
        try {
            socket = Socket(Proxy.NO_PROXY)
            socket.soTimeout = 1000
            socket.keepAlive = false
            val start = System.currentTimeMillis()
            // The 1000 ms connect timeout limits how long this call blocks the calling thread.
            socket.connect(InetSocketAddress(url, port), 1000)
            time = System.currentTimeMillis() - start
            socket.close()
            res = time.toInt()
        } catch (e: IOException) {
            res = -1
            e.printStackTrace()
        } catch (e: Exception) {
            res = -1
            e.printStackTrace()
        } finally {
            // The close in finally covers the failure paths; on the success path the socket was
            // already closed.
            socket?.close()
        }
        return res
    }

    /**
     * 判断本地端口是否被关闭。
     * @param port 端口号
     * @return 是否被关闭。 true:关闭，false:未关闭
     */
    fun isPortClosed(port: Int): Boolean {
        val ipAddress="127.0.0.1"
        // Any connect failure on loopback within the timeout counts as closed. For example, with
        // nothing listening on 8080, pingHost gives -1 and this returns true.
        return pingHost(ipAddress, port)==-1
    }


}
