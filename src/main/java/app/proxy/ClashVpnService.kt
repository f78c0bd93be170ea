/*
 * Runs the VPN: a start intent, acted on only while disconnected, goes foreground, opens a TUN
 * routing all IPv4 traffic and hands its descriptor and the saved profile's config to the proxy
 * controller. Each state change reaches bound callbacks first, then goes out as a broadcast.
 * Subclasses supply the heartbeat, the notifier and the mode. The heartbeat starts once connected,
 * and stop ends heartbeat, core and TUN in that order.
 */
package app.proxy

import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.Log
import app.intents.Intents
import app.model2.ConnectionState
import app.model2.ProxyMode
import app.model2.ProfileModel
import app.util2.sendCloseBroadcastWithReason
import app.util2.sendStartBroadcast
import app.util2.sendUpdateBroadcast
import app.vpn.ForegroundNotifier
import app.vpn.ProxyController
import java.net.InetAddress

/**
 * The VPN service: opens the TUN, runs the proxy core on it with the saved profile, keeps the
 * heartbeat going while connected and reports every state to bound clients and as broadcasts.
 */
abstract class ClashVpnService : VpnService() {

    abstract fun createHeartbeat(): HeartbeatReceiver

    abstract fun createNotifier(): ForegroundNotifier

    abstract fun getServiceKind(): ProxyMode

    private val callbacks = CallbackRegistry()
    private val notifier by lazy { createNotifier() }
    private val controller by lazy { ProxyController(this) }
    private var heartbeat: HeartbeatReceiver? = null
    private var tun: ParcelFileDescriptor? = null

    /**
     * Volatile because binder threads read it through getState while report writes it.
     */
    @Volatile
    private var state = ConnectionState.DISCONNECT

    private val binder = object : IClashService.Stub() {
        override fun getState(): Int = this@ClashVpnService.state.ordinal

        override fun registerCallback(callback: IClashServiceCallback?) {
            callbacks.register(callback)
        }

        override fun unregisterCallback(callback: IClashServiceCallback?) {
            callbacks.unregister(callback)
        }
    }

    // The system binds with SERVICE_INTERFACE and gets VpnService's binder; the app's own intents get
    // IClashService.
    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start while connecting or connected is ignored; stop must first bring the state back
        // to DISCONNECT.
        if (intent?.action == Intents.ACTION_SERVICE && state == ConnectionState.DISCONNECT) {
            start()
        }
        return START_NOT_STICKY
    }

    private fun start() {
        notifier.startForegroundNotification()
        report(ConnectionState.CONNECTING, null)
        // No saved profile, or one whose JSON did not parse, ends the start with a DISCONNECT
        // report carrying this reason.
        val profile = ProxyManager.instance.profile ?: return stop("profile is null")
        // Both an exception and a null from establish, as when VPN permission is not granted, lead
        // to the same stop.
        val fd = try {
            establishTun(profile)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return stop("tun is not established")
        // Set before startProxy, so a failing core start still has stop close the descriptor.
        tun = fd
        val error = controller.startProxy(
            ProxyController.TunDevice(
                encrypt = false, fd = fd.fd.toString(), config = profile.name, logLevel = "info",
                logOutput = "", resourceDir = filesDir.absolutePath
            )
        )
        // Any non-empty string from the core counts as failure and becomes the stop reason.
        if (error.isNotEmpty()) return stop(error)
        report(ConnectionState.CONNECTED, null)
        heartbeat = createHeartbeat().also { it.startHeartbeat() }
    }

    private fun establishTun(profile: ProfileModel): ParcelFileDescriptor? {
        val builder = Builder()
            .addAddress(InetAddress.getByName("172.19.0.1"), 30)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .addDnsServer(InetAddress.getByName("172.19.0.2"))
        // Only allowed or only disallowed apps can be named: a white list wins over a black one.
        // Each name is tried on its own, so an app that isn't installed is skipped alone.
        val allowed = profile.whiteList.toPackages()
        // Example: whiteList "a, b" and blackList "c" give allowed [a, b], so only a and b are
        // tunneled and c is ignored.
        val names = allowed.ifEmpty { profile.blackList.toPackages() }
        names.forEach {
            try {
                if (allowed.isNotEmpty()) builder.addAllowedApplication(it) else builder.addDisallowedApplication(it)
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("ClashVpnService", "unknown app in the profile's lists: ${e.message}")
            }
        }
        return builder.establish()
    }

    /**
     * Null or blank gives an empty list; " a,,b " gives [a, b].
     */
    private fun String?.toPackages() =
        orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

    open fun stop(errorMsg: String? = null) {
        heartbeat?.stopHeartbeat()
        heartbeat = null
        // The core needs stopping only if a TUN was opened, since startProxy runs after it.
        if (tun != null) {
            controller.stopProxy()
            tun?.close()
            tun = null
        }
        notifier.stopForegroundService()
        report(ConnectionState.DISCONNECT, errorMsg)
        stopSelf()
    }

    // Called from the heartbeat's thread: the stop runs on the main thread.
    fun stopTunnel() {
        Handler(Looper.getMainLooper()).post { stop() }
    }

    fun reloadProfile() {
        val profile = ProxyManager.instance.profile ?: return
        val error = controller.reloadConfig(profile.name)
        if (error.isNotEmpty()) Log.w("ClashVpnService", "reload: $error")
    }

    /**
     * The state is set before callbacks run, so a client calling getState from its callback sees
     * the new value.
     */
    private fun report(newState: ConnectionState, msg: String?) {
        state = newState
        val action = StateBroadcastAction(newState, msg)
        val count = callbacks.beginBroadcast()
        for (i in 0 until count) {
            try {
                // A failing client is logged and skipped, so the remaining ones still get the
                // state.
                action(callbacks.getBroadcastItem(i))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        callbacks.finishBroadcast()
        when (newState) {
            ConnectionState.CONNECTING -> sendStartBroadcast(getServiceKind())
            ConnectionState.CONNECTED -> sendUpdateBroadcast(getServiceKind())
            // Only DISCONNECT's broadcast carries the message.
            ConnectionState.DISCONNECT -> sendCloseBroadcastWithReason(getServiceKind(), msg)
        }
    }
}
