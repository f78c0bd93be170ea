/*
 * Gives screens one lazily created instance for starting, binding to and stopping the proxy
 * service through a video-mode RemoteServiceBinder. connect stores a single StateListener and
 * binds ProxyService with this object as the connection callback. onStateChanged then logs the
 * state to Flurry and passes it to that listener on the main thread. saveProfile turns a node
 * configuration into ProfileModel JSON and passes it to ProxyManager.
 */
package app.core

import analytics.FlurryAgent
import android.app.Activity
import app.model.NodeConfigModel
import app.model2.ConnectionState
import app.model2.ProxyMode
import app.model2.ProfileModel
import app.proxy.ProxyManager
import app.proxy.RemoteServiceBinder
import app.session.DeviceRepository
import com.google.gson.Gson
import com.proxy.io.ProxyService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class VpnManager private constructor() : RemoteServiceBinder.ConnectionCallback {
    val deviceRepository: DeviceRepository by lazy { DeviceRepository() }
    private val ioScope = CoroutineScope(
        SupervisorJob().plus(Dispatchers.IO)
    )
    private val uiScope = MainScope()

    private val serviceClient = RemoteServiceBinder(ProxyMode.VIDEO)

    private var connectState: ConnectState = ConnectState.IDLE

    /**
     * Returns whatever state the service client reports, possibly null, rather than a value held
     * here.
     */
    fun getState(): ConnectionState? = serviceClient.getState()
    private var callback: StateListener? = null

    private var vpnState: ConnectionState = ConnectionState.DISCONNECT

    fun startConnect() {
        FlurryAgent.logSimpleEvent("start_core_connect")
        serviceClient.startService()
    }


    interface StateListener {
        fun onStateUpdate(state: ConnectionState, msg: String?)
    }

    fun connect(activity: Activity?, callback: StateListener) {
        // Set before binding, so any state callback that binding produces reaches this listener;
        // each later call replaces it.
        this.callback = callback
        serviceClient.bind(activity, ProxyService::class.java, this)
    }


    fun saveProfile(
        nodeConfig: NodeConfigModel,
    ) {
        // The node's data string becomes the profile name, and its black and white lists are
        // passed through unchanged.
        val newProfile = ProfileModel(
            name = nodeConfig.data,
            blackList = nodeConfig.black_list,
            whiteList = nodeConfig.white_list,
        )
        val json = Gson().toJson(newProfile)
        ProxyManager.instance.saveProfile(json)
    }


    fun unbindService(activity: Activity?) {
        serviceClient.unbind(activity)
    }

    fun disconnect() {
        serviceClient.disconnectService()
    }

    override fun onStateChanged(
        state: ConnectionState,
        initState: Boolean,
        error: String?
    ) {
        // Reports of the initial state are not logged, so analytics records only changes; for
        // example CONNECTED logs core_connected.
        if (!initState) {
            FlurryAgent.logSimpleEvent("core_${state.name.lowercase()}")
        }
        // The listener always runs on the main dispatcher via uiScope, whatever thread this
        // callback arrives on; if no listener is set, the update is dropped.
        uiScope.launch {
            callback?.let {
                it.onStateUpdate(state, error)
            }
        }
    }

    override fun onDisconnected() {
    }

    override fun onBinderDied() {
    }


    enum class ConnectState {
        IDLE,          // 空闲状态
        CONNECTING,    // 连接中
        CONNECTED,     // 已连接
        DISCONNECTED,  // 已断开
        CONNECT_FAILED,
        RECONNECT      // 重连
    }


    companion object {
        // 核心连接相关消息类型
        const val MSG_CONNECT_START = 2001      // 开始连接
        const val MSG_CONNECT_SUCCESS = 2002    // 连接成功
        const val MSG_CONNECT_FAILED = 2003     // 连接失败
        const val MSG_DISCONNECT = 2004         // 断开连接
        const val MSG_STATE_CHANGED = 2005      // 状态变化
        const val MSG_ERROR = 2006              // 核心错误
        const val MSG_TIMEOUT = 2007            // 连接超时

        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { VpnManager() }
    }
}
