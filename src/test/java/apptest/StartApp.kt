/*
 * Runs the app end to end in Robolectric and prints each stage instead of asserting: splash, main
 * page, permission request, Connect and Disconnect. After each page action, show prints only the
 * scripts the page has received since its previous call, tracked by the shown counter. The proxy
 * service is bound right after the splash is created. Its onStartCommand is then called by hand
 * with the last started intent.
 */
package apptest

import apiserver.ApiServer
import app.api.ApiConfig
import app.core.UserSession
import com.dorvetor.unblock.video.AppEx
import com.dorvetor.unblock.video.MainActivity
import com.dorvetor.unblock.video.R
import com.dorvetor.unblock.video.SplActivity
import com.proxy.inline.Bridge
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * README's start command (not part of the test run): starts the app in Robolectric with the API
 * server stand-in, shows the splash and the main page, then plays the page's Connect and
 * Disconnect, printing what the page is given.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as AppEx
        // The node config file lives in the app's cache directory and is served by ApiServer.
        val nodeFile = File(app.cacheDir, "node.conf").apply { writeText("mixed-port: 0\nmode: rule") }
        val server = ApiServer(nodeFile)
        val url = server.start()
        println("API server stand-in at $url; AppEx created: ${app.javaClass.name}")
        Host.androidId(app)
        val splash = Robolectric.buildActivity(SplActivity::class.java).setup().get()
        println("SplActivity shown: ${splash.getString(R.string.app_name)}")
        val service = Host.bindProxyService(app)
        // Advancing 1.5 s of main-looper time moves the splash past its delay, and
        // nextStartedActivity then shows which activity it launched.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        val next = shadowOf(splash).nextStartedActivity
        println("after 1.5 s: ${next.component?.className}, splash finishing: ${splash.isFinishing}")
        // MainActivity is built with the intent the splash started, so it sees the same extras.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        Host.idle()
        val webView = Host.webView(main)
        // Robolectric's WebView does not load the page, so page-finished is delivered by hand with
        // the last loaded URL.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        println("page loaded: ${shadowOf(webView).lastLoadedUrl}")
        show(main)

        ApiConfig.instance.setBaseUrl(url)
        runBlocking { UserSession.instance.initLight() }
        // A null prepare result makes VpnService.prepare report that no consent screen is needed,
        // so permission() goes straight through.
        ShadowVpnService.setPrepareResult(null)
        Host.bridge(main).permission()
        Host.idle()
        show(main)
        Host.bridge(main).openVpn(Host.config(UserSession.instance.token!!, "mixed-port: 0", url))
        Host.idle()
        service.onStartCommand(shadowOf(app).allStartedServices.last(), 0, 1) // the host starts it
        Host.idle()
        show(main)
        // Slot 0 of the snapshot equal to 1 is printed as the core running.
        println("core running: ${Bridge.snapshot()[0] == 1}, notification: ${shadowOf(service).lastForegroundNotification != null}")
        Host.bridge(main).closeVpn()
        Host.idle()
        show(main)
        println("core running after Disconnect: ${Bridge.snapshot()[0] == 1}")
        server.shutdown()
    }

    /**
     * Number of page scripts already printed, so each show call prints only the new ones.
     */
    private var shown = 0

    private fun show(activity: MainActivity) {
        Host.scripts(activity).drop(shown).forEach { println("page given: $it") }
        shown = Host.scripts(activity).size
    }
}
