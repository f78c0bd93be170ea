/*
 * Drives app start, the splash, the main WebView page, back handling, VPN consent and the page
 * bridge under Robolectric. Time is moved with idleMainLooper instead of real waits, the screens
 * are reached through Host, and the scripts the activity ran in the WebView are read back to check
 * what the page was told.
 */
package apptest

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.webkit.WebView
import com.dorvetor.unblock.video.AppEx
import com.dorvetor.unblock.video.MainActivity
import com.dorvetor.unblock.video.R
import com.dorvetor.unblock.video.SplActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.util.concurrent.TimeUnit
import storage.Prefs

@RunWith(RobolectricTestRunner::class)
class AppScreensTest {
    private val app = RuntimeEnvironment.getApplication() as AppEx

    /**
     * Binds the proxy service first, then launches MainActivity and returns it.
     */
    private fun main(): MainActivity {
        Host.bindProxyService(app)
        return Host.launchMain().get()
    }

    @Test
    fun appStartCreatesChannelCopiesGeoDatabaseAndStoresInstallOnce() {
        val manager = app.getSystemService(NotificationManager::class.java)!!
        assertNotNull(manager.getNotificationChannel("proxy_dorvetor_video"))
        assertTrue(app.filesDir.resolve("geo.mmdb").exists())
        assertEquals(5, Prefs.getInt("key_app_install_version_code", 0))
        val installTime = Prefs.getLong("key_app_install_time", 0L)
        assertTrue(installTime > 0)
        // Running onCreate again must keep the first install time, so it is stored only once.
        app.onCreate()
        assertEquals(installTime, Prefs.getLong("key_app_install_time", 0L))
    }

    @Test
    fun splashOpensMainAfterOneAndAHalfSeconds() {
        val splash = Robolectric.buildActivity(SplActivity::class.java).setup().get()
        // Nothing starts at 1400 ms; by 1600 ms MainActivity has started and the splash is
        // finishing, so the delay lies between the two.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainPageIsCopiedGivenApiDataAndReplacedBySavedPage() {
        val activity = main()
        val webView = activity.findViewById<WebView>(R.id.webView)
        val page = app.filesDir.resolve("orientation.html")
        // The WebView loads the page's copy in filesDir, and that copy must contain the getStatus
        // hook.
        assertEquals(Uri.fromFile(page).toString(), shadowOf(webView).lastLoadedUrl)
        assertTrue(page.readText().contains("window.getStatus"))

        // Firing onPageFinished by hand makes the activity run its last three scripts: api_data
        // into localStorage, loadSuccess, then getStatus(2,null).
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        val scripts = Host.scripts(activity).takeLast(3)
        assertTrue(scripts[0].startsWith("window.localStorage.setItem('api_data','{"))
        assertTrue(scripts[0].contains("\"x-device-id\":\"a1b2c3d4e5f60789\""))
        assertEquals(listOf("window.loadSuccess()", "window.getStatus(2,null)"), scripts.drop(1))

        assertFalse(Host.scripts(activity).contains("window.netWorkError()"))
        // With no active network, a freshly launched main screen tells the page netWorkError.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertTrue(Host.scripts(main()).contains("window.netWorkError()"))

        // getConfig keeps the page's HTML, and the next load writes it over the copied page.
        Host.bridge(activity).getConfig("<html>saved</html>")
        activity.loadOrientationPage()
        assertEquals("<html>saved</html>", page.readText())
        // the saved page stays until the page version changes
        activity.loadOrientationPage()
        assertEquals("<html>saved</html>", page.readText())
    }

    @Test
    fun backLeavesOnlyOnSecondPressWithinOneAndAHalfSeconds() {
        val activity = main()
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS) // a device's clock is past boot
        // The first press only toasts; 1600 ms later falls outside the 1.5 s window, so the second
        // press toasts again, and the third, right after it, finishes.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(app.getString(R.string.main_press_back), ShadowToast.getTextOfLatestToast())
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun permissionAlreadyGrantedRemovesVpnElseAsksConsent() {
        val activity = main()
        // A null prepare result means consent is already granted, so the page is told removeVpn at
        // once.
        ShadowVpnService.setPrepareResult(null)
        Host.bridge(activity).permission()
        Host.idle()
        assertEquals("window.removeVpn()", Host.lastScript(activity))

        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.CONSENT"))
        // With a consent intent to show, the result decides the script: OK gives removeVpn, cancel
        // gives getStatus(2,null).
        for ((code, script) in listOf(Activity.RESULT_OK to "window.removeVpn()", Activity.RESULT_CANCELED to "window.getStatus(2,null)")) {
            Host.bridge(activity).permission()
            Host.idle()
            val asked = shadowOf(activity).nextStartedActivityForResult
            assertEquals("android.net.vpn.CONSENT", asked.intent.action)
            shadowOf(activity).receiveResult(asked.intent, code, null)
            Host.idle()
            assertEquals(script, Host.lastScript(activity))
        }
    }

    @Test
    fun pageHelpersLogSignOpenAndIgnoreEmptyInput() {
        val bridge = Host.bridge(main())
        bridge.event("page_event")
        assertTrue(ShadowLog.getLogsForTag("AnalyticsSdk").any { it.msg.contains("page_event") })

        // getRemark appends the timestamp, then a sign that is the SHA-256 hex of the query text
        // so far; input that is not JSON gives null.
        assertEquals(
            "a=1&timestamp=100&sign=" + sha256("a=1&timestamp=100"),
            bridge.getRemark("""{"timestamp":"100","params":"a=1"}""")
        )
        assertNull(bridge.getRemark("not json"))

        bridge.openBrowser("https://example.org/x")
        bridge.openApp("market://details?id=x")
        // Empty and null links open nothing, so only two ACTION_VIEW intents are started.
        bridge.openBrowser("")
        bridge.openApp(null)
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(setOf("https://example.org/x", "market://details?id=x"), opened.map { it.dataString }.toSet())
        assertEquals(2, opened.size)
        assertTrue(opened.all { it.action == Intent.ACTION_VIEW })
        // checkActivities(true) makes starting an unresolvable intent throw, so this passes only
        // if openApp survives a link with no handler.
        shadowOf(app).checkActivities(true) // no installed app handles this link
        bridge.openApp("nohandler://x")
    }

    /**
     * Lowercase hex SHA-256 of the UTF-8 text, two digits per byte.
     */
    private fun sha256(text: String) = java.security.MessageDigest.getInstance("SHA-256")
        .digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
