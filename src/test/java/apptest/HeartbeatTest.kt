/*
 * Drives the proxy service's periodic beat against a local API server under Robolectric. Each test
 * connects through Host, then waits on server requests or on the page's last script before it
 * asserts. The first test registers a session and lets the first beat record the node config. It
 * then rewrites the config file and forces more beats by broadcasting ACTION_USER_PRESENT,
 * checking three things: a changed config is written to profile.ini and reloaded once, an
 * unchanged one causes no reload, and an unknown token ends with getStatus(2,null) and the core
 * stopped. The second test answers the beat with status 400001 and expects the same page status.
 */
package apptest

import android.content.Intent
import apiserver.ApiServer
import app.api.ApiConfig
import app.core.UserSession
import com.dorvetor.unblock.video.AppEx
import com.proxy.inline.Bridge
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class HeartbeatTest {
    private val app = RuntimeEnvironment.getApplication() as AppEx
    /**
     * ApiServer serves this file's text as the node config, so rewriting it is what makes the next
     * beat see a different config.
     */
    private val nodeFile = File.createTempFile("node", ".conf").apply { writeText("mixed-port: 0") }

    /**
     * Stops the core after each test so a running core does not carry over into the next test in
     * the same process.
     */
    @After
    fun stopCore() = Bridge.stop()

    /**
     * Each call is expected to trigger one more beat, which is why the test waits for the server's
     * request count to grow after it.
     */
    private fun unlock() = app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))

    @Test
    fun changedConfigIsSavedAndReloadedSameIsLeftAndUnauthorizedStops() {
        val server = ApiServer(nodeFile)
        val url = server.start()
        try {
            Host.androidId(app)
            ApiConfig.instance.setBaseUrl(url)
            runBlocking { UserSession.instance.initLight() }
            val (activity, _) = Host.connect(app, Host.config(UserSession.instance.token!!, "mixed-port: 0", url))
            Host.idleUntil { server.requestCount >= 2 } // register, then the first beat: md5 recorded
            // Lets the first beat finish handling its response before the reload count is sampled
            // as the baseline.
            Thread.sleep(1000)
            // Slot 3 of the snapshot is tracked as the reload count; each later check compares it
            // with this baseline.
            val reloads = Bridge.snapshot()[3]

            nodeFile.writeText("mixed-port: 1")
            unlock()
            Host.idleUntil { Bridge.snapshot()[3] > reloads }
            assertEquals(reloads + 1, Bridge.snapshot()[3])
            assertTrue(app.filesDir.resolve("profile.ini").readText().contains("mixed-port: 1"))

            val beats = server.requestCount
            unlock()
            Host.idleUntil { server.requestCount > beats }
            // The wait comes after the request arrives so that any reload the beat would cause has
            // already happened before the count is asserted unchanged.
            Thread.sleep(1000)
            assertEquals(reloads + 1, Bridge.snapshot()[3])

            // The server does not know this token, so the next beat is refused, and the tunnel is
            // expected to stop.
            UserSession.instance.token = "unknown"
            unlock()
            Host.idleUntil { Host.lastScript(activity) == "window.getStatus(2,null)" }
            assertEquals("window.getStatus(2,null)", Host.lastScript(activity))
            // Slot 0 of the snapshot reads 0 once the core has stopped.
            assertEquals(0, Bridge.snapshot()[0])
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun serverStatusCodesStopTheTunnel() {
        val server = MockWebServer()
        // Only this one response is queued; the test needs just the first beat to receive status
        // 400001.
        server.enqueue(MockResponse().setBody("""{"status":400001,"msg":"kicked","recordset":null}"""))
        // Port 0 picks a free port on loopback, which is then put into the config's api URL.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        try {
            val (activity, _) = Host.connect(app, Host.config("t", "mixed-port: 0", "http://127.0.0.1:${server.port}/"))
            Host.idleUntil { Host.lastScript(activity) == "window.getStatus(2,null)" }
            assertEquals("window.getStatus(2,null)", Host.lastScript(activity))
        } finally {
            server.shutdown()
        }
    }
}
