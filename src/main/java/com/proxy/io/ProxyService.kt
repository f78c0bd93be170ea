/*
 * Runs the VPN service in VIDEO mode on top of ClashVpnService and supplies its heartbeat and
 * foreground notification. Each onStartCommand call tries to register a receiver for the stop,
 * reload and disconnect actions, and the started flag makes repeat starts register only once. stop
 * unregisters the receiver before the base class shuts down. A received action either reloads the
 * profile or calls stop.
 */
package com.proxy.io

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import app.intents.Intents
import app.model2.ProxyMode
import app.proxy.ClashVpnService
import app.proxy.HeartbeatReceiver
import app.proxy.ProxyManager
import app.vpn.ForegroundNotifier
import device.util.ReceiverFactory

internal class ProxyService : ClashVpnService() {

    private val actionReceiver = ReceiverFactory.createReceiver(ActionReceiver())
    private var started = false

    override fun createHeartbeat() = HeartbeatReceiver(this, false)

    override fun createNotifier() =
        ForegroundNotifier(
            this, "proxy_dorvetor_video",
            ProxyManager.instance.createHomePageIntent(), ""
        )

    override fun getServiceKind(): ProxyMode {
        return ProxyMode.VIDEO
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("TAG_VPN_STATUS_CLASH", "onDestroy")

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        registerActionReceiver()

        return super.onStartCommand(intent, flags, startId)
    }

    override fun stop(errorMsg: String?) {
        unregisterActionReceiver()

        super.stop(errorMsg)
    }

    private fun registerActionReceiver() {
        // onStartCommand can run many times for one service instance, so this guard keeps the
        // receiver from being registered twice.
        if (started) return

        try {
            // The permission argument means only senders holding the package's SERVICE permission
            // can deliver these broadcasts.
            registerReceiver(actionReceiver, IntentFilter().apply {
                addAction(Intents.ACTION_STOP)
                addAction(Intents.ACTION_RELOAD)
                addAction(Intents.ACTION_DISCONNECT)
            }, "$packageName.SERVICE", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The flag is set even if registration threw, so no retry happens until
        // unregisterActionReceiver clears it.
        started = true
    }

    private fun unregisterActionReceiver() {
        try {
            if (started) {
                // The flag is cleared before unregistering, so it ends up false whether or not
                // unregisterReceiver throws.
                started = false
                unregisterReceiver(actionReceiver)
            }
        } catch (_: Exception) {
            started = false
        }
    }

    /**
     * Given to ReceiverFactory.createReceiver when the service is constructed; it maps each
     * broadcast action to a service method.
     */
    private inner class ActionReceiver : (Context, Intent) -> Unit {

        override fun invoke(context: Context, intent: Intent) {
            when (intent.action) {
                Intents.ACTION_RELOAD -> reloadProfile()
                Intents.ACTION_STOP, Intents.ACTION_DISCONNECT -> stop()
            }
        }
    }
}
