package apptest

import android.content.Intent
import apiserver.ApiServer
import app.intents.Intents
import app.jsbridge.JsBridge
import app.model2.ConnectionState
import app.model2.MediaType
import app.proxy.ClashMaster as ProxyMaster
import app.proxy.IClashService
import app.proxy.IClashServiceCallback
import app.vpn.ProxyStateMonitor
import com.dorvetor.unblock.video.AppEx
import com.proxy.inline.Bridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VpnFlowTest {
    private val app = RuntimeEnvironment.getApplication() as AppEx
    private val nodeFile = File.createTempFile("node", ".conf").apply { writeText("mixed-port: 0") }
    private val server = ApiServer(nodeFile)
    private lateinit var baseUrl: String

    @Before
    fun startServer() {
        baseUrl = server.start()
    }

    @After
    fun stopServer() {
        server.shutdown()
        Bridge.stop()
    }

    private fun config(data: String) = """{"userInfo":{"token":"t1","user":{"id":"7","username":"guest"}},
        "setting":{"data":"$data","black_list":"com.other.app","white_list":"","md5":"m"},"api":"$baseUrl"}"""

    /** Plays the page: openVpn, then does the host's part of starting the service. */
    private fun connect(data: String): Pair<com.dorvetor.unblock.video.MainActivity, com.proxy.io.ProxyService> {
        val service = Host.bindProxyService(app)
        val activity = Host.launchMain().get()
        bridge(activity).openVpn(config(data))
        Host.idle()
        val started = shadowOf(app).allStartedServices.last()
        assertEquals(Intents.ACTION_SERVICE, started.action)
        service.onStartCommand(started, 0, 1)
        Host.idle()
        return activity to service
    }

    private fun bridge(activity: com.dorvetor.unblock.video.MainActivity) =
        shadowOf(Host.webView(activity)).getJavascriptInterface("android") as JsBridge

    @Test
    fun openVpnConnectsAndCloseVpnDisconnects() {
        val monitor = ProxyStateMonitor(app).apply { registerReceiver() }
        val (activity, _) = connect("mixed-port: 0")
        assertEquals("window.getStatus(1,null)", Host.lastScript(activity))
        assertEquals(ConnectionState.CONNECTED, monitor.getState(MediaType.VIDEO))
        assertEquals(1, Bridge.snapshot()[0])

        bridge(activity).closeVpn()
        Host.idle()
        assertEquals("window.getStatus(2,null)", Host.lastScript(activity))
        assertEquals(ConnectionState.DISCONNECT, monitor.getState(MediaType.VIDEO))
        assertEquals(0, Bridge.snapshot()[0])
    }

    @Test
    fun emptyOrBadConfigIsReportedToThePage() {
        Host.bindProxyService(app)
        val activity = Host.launchMain().get()
        bridge(activity).openVpn("")
        Host.idle()
        assertEquals("window.getStatus(2,\"profile is null\")", Host.lastScript(activity))
        bridge(activity).openVpn("{not json")
        Host.idle()
        assertEquals("window.getStatus(2,\"profile is error\")", Host.lastScript(activity))
    }

    @Test
    fun coreErrorEndsInDisconnectCarryingIt() {
        val monitor = ProxyStateMonitor(app).apply { registerReceiver() }
        val (activity, _) = connect("")
        assertEquals("window.getStatus(2,\"config is empty\")", Host.lastScript(activity))
        assertEquals(ConnectionState.DISCONNECT, monitor.getState(MediaType.VIDEO))
    }

    @Test
    fun reloadBroadcastHandsSavedProfileToCore() {
        connect("mixed-port: 0")
        val reloads = Bridge.snapshot()[3]
        app.sendBroadcast(Intent(Intents.ACTION_RELOAD).setPackage(app.packageName))
        Host.idle()
        assertEquals(reloads + 1, Bridge.snapshot()[3])
    }

    @Test
    fun boundClientsGetStateAndEveryChange() {
        val service = Host.bindProxyService(app)
        val binder = IClashService.Stub.asInterface(service.onBind(Intent(app, service.javaClass)))
        assertEquals(ConnectionState.DISCONNECT.ordinal, binder.state)
        val seen = mutableListOf<String>()
        val callback = object : IClashServiceCallback.Stub() {
            override fun onEvent(state: Int, msg: String?) { seen += "$state:$msg" }
        }
        binder.registerCallback(callback)
        app.filesDir.resolve("profile.ini").writeText("""{"name":"mixed-port: 0"}""")
        service.onStartCommand(Intent(Intents.ACTION_SERVICE), 0, 1)
        assertEquals(seen.toString(), ConnectionState.CONNECTED.ordinal, binder.state)
        binder.unregisterCallback(callback)
        service.stop("bye")
        assertEquals(listOf("0:null", "1:null"), seen)
        assertEquals(ConnectionState.DISCONNECT.ordinal, binder.state)
    }
}
