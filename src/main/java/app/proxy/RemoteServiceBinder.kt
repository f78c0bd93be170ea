/*
 * Binds a client to the proxy service over binder and passes its state to one ConnectionCallback.
 * bind() stores the callback and requests the binding. onServiceConnected watches for binder
 * death, registers stateListener and reports the initial state. Service events and binder death
 * are handed to the callback on the main-thread coroutine scope. unbind() or onServiceDisconnected
 * unregisters the listener and clears the shared fields.
 */
package app.proxy

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import app.model2.ConnectionState
import app.model2.ProxyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 服务端进程绑定类
 * 如果在别的进程引用, 用于跨进程远程调用
 */
class RemoteServiceBinder(val proxyMode: ProxyMode) : ServiceConnection, IBinder.DeathRecipient {

    /**
     * Runs on a binder thread when the service sends an event; the int is a ConnectionState
     * ordinal, and launching on scope delivers it on the main thread with initState false.
     */
    private val stateListener = object : IClashServiceCallback.Stub() {
        override fun onEvent(state: Int, msg: String?) {
            scope.launch {
                callback?.onStateChanged(ConnectionState.values()[state], false, msg)
            }
        }
    }

    private var callback: ConnectionCallback? = null
    private var binder: IBinder? = null
    private var service: IClashService? = null
    private var bindRequested = false

    /**
     * Set only after registerCallback succeeds, so unregisterListener skips the remote call when
     * nothing was registered.
     */
    private var listenerRegistered = false

    private var scope: CoroutineScope = MainScope()

    /**
     * Clears service and the listener flag but keeps binder and callback, so a later unbind still
     * unlinks and unbinds.
     */
    override fun binderDied() {
        service = null
        listenerRegistered = false
        callback?.let {
            scope.launch { it.onBinderDied() }
        }
    }


    interface ConnectionCallback {
        fun onStateChanged(state: ConnectionState, initState: Boolean, msg: String?)

        fun onDisconnected() {}

        fun onBinderDied() {}

        fun onConnected(service: IClashService) {}
    }

    /**
     * Stores the callback before bindService so onServiceConnected has someone to report to.
     */
    fun <T> bind(
        context: Context?, cls: Class<T>, callback: ConnectionCallback
    ) {
        if (context == null) return
        this.callback = callback
        val intent = Intent(context, cls)
        context.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }


    /**
     * Unregisters first, while service is still set, then unlinks and unbinds; an unbind without a
     * matching bind throws IllegalArgumentException, which is swallowed.
     */
    fun unbind(context: Context?) {
        unregisterListener()
        binder?.unlinkToDeath(this, 0)
        context?.let {
            try {
                it.unbindService(this)
            } catch (ignored: IllegalArgumentException) {
            }
        }

        binder = null
        service = null
        callback = null
    }

    /**
     * Maps the remote int by ordinal, e.g. a remote state of 0 gives the first ConnectionState
     * constant.
     */
    fun getState(): ConnectionState? {
        if (service == null) return null
        return ConnectionState.values()[service?.state ?: ConnectionState.DISCONNECT.ordinal]
    }


    fun startService() {
        ProxyManager.instance.startProxyService()
    }

    fun disconnectService() {
        ProxyManager.instance.sendDisconnectAction()
    }

    /**
     * The flag is reset even when service is null or the remote call fails.
     */
    private fun unregisterListener() {
        service?.let {
            if (listenerRegistered) {
                try {
                    it.unregisterCallback(stateListener)
                } catch (ignored: RemoteException) {
                }
            }
        }
        listenerRegistered = false
    }


    /**
     * Binder is stored first so unbind can unlink it; the listener is then registered and the
     * initial state is reported with initState true.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        binder = service
        try {
            service?.linkToDeath(this, 0)
        } catch (e: RemoteException) {
            // already dead: binderDied is not called, the disconnect callback reports it
        }
        this.service = IClashService.Stub.asInterface(service)!!
        this.service?.apply {
            try {
                registerCallback(stateListener)
                listenerRegistered = true
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        scope.launch {
            val state = getState()
            callback?.onStateChanged(state ?: ConnectionState.DISCONNECT, true, null)
        }
    }


    /**
     * The binding stays active here, so callback is kept, unlike in unbind, and is notified
     * directly rather than through scope.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        unregisterListener()
        callback?.onDisconnected()

        service = null
        binder = null
    }
}
