/*
 * Keeps the last known connection state for each proxy mode, fed by broadcasts this app sends to
 * itself, and passes every change to registered observers. registerReceiver must run before states
 * start to change, and unregisterReceiver stops the updates; a flag guards both, so repeated calls
 * do nothing. Modes that were never reported read as disconnected.
 */
package app.vpn

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.intents.Intents
import app.model2.ConnectionState
import app.model2.ProxyMode

class ProxyStateMonitor(private val application: Application) {

    private val stateMap = mutableMapOf<ProxyMode, ConnectionState>()

    fun getState(mode: ProxyMode): ConnectionState {
        return stateMap[mode] ?: ConnectionState.DISCONNECT
    }

    interface StateObserver {
        fun onStateChanged(state: ConnectionState, mode: ProxyMode, msg: String? = null)
    }

    private val observers = mutableListOf<StateObserver>()

    private var receiverRegistered = false
    private var receiverUnregistered = false

    fun isConnected() = ConnectionState.CONNECTED in stateMap.values

    fun addObserver(observer: StateObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: StateObserver) {
        // If the same observer was added twice, only its first entry is removed.
        observers.remove(observer)
    }

    fun unregisterReceiver() {
        if (!receiverRegistered) return
        try {
            application.unregisterReceiver(receiver)
            receiverUnregistered = false
            receiverRegistered = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateState(
        state: ConnectionState,
        mode: ProxyMode,
        msg: String? = null
    ) {
        // The map is written before observers run, so getState called inside a callback already
        // sees the new state.
        stateMap[mode] = state
        observers.forEach { it.onStateChanged(state,mode, msg) }
    }

    fun registerReceiver() {
        // If registration throws, the flag stays false, so a later call tries again.
        if (receiverRegistered) return
        try {
            application.registerReceiver(
                receiver,
                IntentFilter().apply {
                    addAction(Intents.ACTION_STATUS)
                    addAction(Intents.ACTION_START)
                    addAction(Intents.ACTION_UPDATE)
                    addAction(Intents.ACTION_CLOSE)
                }
            )
            receiverRegistered = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only broadcasts addressed explicitly to this app's package get through.
            if (intent?.`package` != context?.packageName) return
            val mode =
                ProxyMode.entries[intent?.getIntExtra("proxy_mode", 0) ?: ProxyMode.VIDEO.code]

            when (intent?.action) {
                Intents.ACTION_STATUS -> updateState(
                    ConnectionState.DISCONNECT,
                    mode,
                    msg = "service_recreated"
                )

                Intents.ACTION_START ->
                    updateState(ConnectionState.CONNECTING, mode)

                Intents.ACTION_UPDATE ->
                    updateState(ConnectionState.CONNECTED, mode)

                Intents.ACTION_CLOSE ->
                    updateState(
                        ConnectionState.DISCONNECT, mode,
                        intent?.getStringExtra("stop_reason")
                    )
            }
        }
    }
}
