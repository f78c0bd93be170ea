/*
 * Robolectric tests that drive the VPN connect and disconnect flow end to end against a local
 * ApiServer, which serves the node config text held in a temp file. Each test starts that server
 * first and afterwards shuts it down and stops the Bridge, so counters read through
 * Bridge.snapshot are not carried from one test into the next. Status is checked where it lands:
 * the window.getStatus scripts run in MainActivity, ProxyStateMonitor's state, the foreground
 * notification, and IClashService binder callbacks. Host.idle runs queued work after each
 * broadcast or page call, before anything is asserted.
 */
package apptest

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.IBinder
import apiserver.ApiServer
import app.intents.Intents
import app.model2.ConnectionState
import app.model2.ProxyMode
import app.proxy.IClashService
import app.proxy.IClashServiceCallback
import app.proxy.RemoteServiceBinder
import app.vpn.ProxyStateMonitor
import com.dorvetor.unblock.video.AppEx
import com.dorvetor.unblock.video.MainActivity
import com.dorvetor.unblock.video.R
import com.proxy.inline.Bridge
import com.proxy.io.ProxyService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import tun.TunBuilderShadow

@RunWith(RobolectricTestRunner::class)
class VpnFlowTest {
    private val app = RuntimeEnvironment.getApplication() as AppEx
    /**
     * "mixed-port: 0" is not a JSON object, so ApiServer serves the whole text as data with empty
     * black and white lists.
     */
    private val nodeFile = File.createTempFile("node", ".conf").apply { writeText("mixed-port: 0") }
    private val server = ApiServer(nodeFile)
    private lateinit var baseUrl: String

    @Before
    fun startServer() {
        // start binds any free port, so the URL is only known here and is passed into every
        // Host.config.
        baseUrl = server.start()
    }

    @After
    fun stopServer() {
        server.shutdown()
        Bridge.stop()
    }

    /**
     * Connects under profile name "t1", using data as the node config text, and returns the
     * activity and the proxy service as a pair.
     */
    private fun connect(data: String) = Host.connect(app, Host.config("t1", data, baseUrl))

    private fun bridge(activity: MainActivity) = Host.bridge(activity)

    @Test
    fun openVpnConnectsAndCloseVpnDisconnects() {
        val monitor = ProxyStateMonitor(app).apply { registerReceiver() }
        val (activity, service) = connect("mixed-port: 0")
        // Connecting sends the page status 0 and then status 1, each with a null message.
        assertEquals(listOf("window.getStatus(0,null)", "window.getStatus(1,null)"), Host.scripts(activity).takeLast(2))
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(R.layout.layout_tool_bar, notification.contentView.layoutId)
        assertEquals(R.drawable.ic_logo, notification.smallIcon.resId)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
        assertEquals(ConnectionState.CONNECTED, monitor.getState(ProxyMode.VIDEO))
        // Index 0 of the snapshot reads 1 while the core runs and 0 once closeVpn has gone
        // through.
        assertEquals(1, Bridge.snapshot()[0])

        bridge(activity).closeVpn()
        Host.idle()
        assertEquals("window.getStatus(2,null)", Host.lastScript(activity))
        assertEquals(ConnectionState.DISCONNECT, monitor.getState(ProxyMode.VIDEO))
        assertEquals(0, Bridge.snapshot()[0])
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun emptyOrBadConfigIsReportedToThePage() {
        Host.bindProxyService(app)
        val activity = Host.launchMain().get()
        // An empty profile and text that is not JSON are reported as two different messages, both
        // with status 2.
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
        // An empty node config reaches the core, and its "config is empty" error comes back as
        // status 2 carrying that message, while the monitor ends at DISCONNECT.
        val (activity, _) = connect("")
        assertEquals("window.getStatus(2,\"config is empty\")", Host.lastScript(activity))
        assertEquals(ConnectionState.DISCONNECT, monitor.getState(ProxyMode.VIDEO))
    }

    @Test
    fun unknownAppInProfileListsIsSkippedAlone() {
        // Only com.bar.video is installed, so com.bar.missing, listed first and split on ", ",
        // must be dropped without losing the entry after it or stopping the core.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.bar.video" })
        Host.connect(app, Host.config("t1", "mixed-port: 0", baseUrl, black = "com.bar.missing, com.bar.video"))
        assertEquals(1, Bridge.snapshot()[0])
        assertEquals(listOf<String>(), TunBuilderShadow.allowed)
        assertEquals(listOf("com.bar.video"), TunBuilderShadow.disallowed)
    }

    @Test
    fun reloadBroadcastHandsSavedProfileToCore() {
        connect("mixed-port: 0")
        // Counted relative to the value after connecting, so reloads made during connect do not
        // change the result.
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
        // The saved profile is JSON whose name field holds the node config text; ACTION_SERVICE
        // starts the core from it.
        app.filesDir.resolve("profile.ini").writeText("""{"name":"mixed-port: 0"}""")
        service.onStartCommand(Intent(Intents.ACTION_SERVICE), 0, 1)
        assertEquals(ConnectionState.CONNECTED.ordinal, binder.state)
        binder.unregisterCallback(callback)
        app.sendBroadcast(Intent(Intents.ACTION_STOP).setPackage(app.packageName))
        Host.idle()
        // Only the two events sent while the callback was registered arrive; the later disconnect
        // shows only in binder.state.
        assertEquals(listOf("0:null", "1:null"), seen)
        assertEquals(ConnectionState.DISCONNECT.ordinal, binder.state)

        var recipient: IBinder.DeathRecipient? = null
        val remote = object : IClashService.Stub() {
            override fun getState() = ConnectionState.CONNECTED.ordinal
            override fun registerCallback(callback: IClashServiceCallback?) {}
            override fun unregisterCallback(callback: IClashServiceCallback?) {}
            override fun linkToDeath(r: IBinder.DeathRecipient, flags: Int) { recipient = r }
        }
        // Binding ProxyService now yields this fake stub, whose linkToDeath keeps the recipient
        // the client registers.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ProxyService::class.java), remote)
        var died = false
        RemoteServiceBinder(ProxyMode.VIDEO).bind(app, ProxyService::class.java, object : RemoteServiceBinder.ConnectionCallback {
            override fun onStateChanged(state: ConnectionState, initState: Boolean, msg: String?) {}
            override fun onBinderDied() { died = true }
        })
        // Runs the bind, so the recipient is stored before the line below uses it; without this,
        // recipient is still null and !! throws.
        Host.idle()
        recipient!!.binderDied() // the service's process dies
        Host.idle()
        assertTrue(died)
    }
}
