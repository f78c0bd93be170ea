package apptest

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import app.jsbridge.JsBridge
import com.dorvetor.unblock.video.AppEx
import com.dorvetor.unblock.video.MainActivity
import com.dorvetor.unblock.video.R
import com.dorvetor.unblock.video.SplActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import storage.Prefs

@RunWith(RobolectricTestRunner::class)
class AppScreensTest {
    private val app = RuntimeEnvironment.getApplication() as AppEx

    @Test
    fun appStartCreatesChannelCopiesGeoDatabaseAndStoresInstallOnce() {
        val manager = app.getSystemService(NotificationManager::class.java)!!
        assertNotNull(manager.getNotificationChannel("proxy_dorvetor_video"))
        assertTrue(app.filesDir.resolve("geo.mmdb").exists())
        assertEquals(5, Prefs.getInt("key_app_install_version_code", 0))
        val installTime = Prefs.getLong("key_app_install_time", 0L)
        assertTrue(installTime > 0)
        app.onCreate()
        assertEquals(installTime, Prefs.getLong("key_app_install_time", 0L))
    }

    @Test
    fun splashOpensMainAfterOneAndAHalfSeconds() {
        val splash = Robolectric.buildActivity(SplActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1400, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mainPageIsCopiedGivenApiDataAndReplacedBySavedPage() {
        Host.bindProxyService(app)
        val controller = Host.launchMain()
        val activity = controller.get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        val page = app.filesDir.resolve("orientation.html")
        assertEquals(android.net.Uri.fromFile(page).toString(), shadowOf(webView).lastLoadedUrl)
        assertTrue(page.readText().contains("window.getStatus"))

        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        val scripts = shadowOf(webView).lastEvaluatedJavascript
        assertEquals("window.loadSuccess()", scripts)

        val bridge = shadowOf(webView).getJavascriptInterface("android") as JsBridge
        bridge.getConfig("<html>saved</html>")
        activity.loadOrientationPage()
        assertEquals("<html>saved</html>", page.readText())
        controller.destroy()
    }

    @Test
    fun backLeavesOnlyOnSecondPressWithinOneAndAHalfSeconds() {
        Host.bindProxyService(app)
        val activity = Host.launchMain().get()
        activity.onBackPressed()
        assertTrue(!activity.isFinishing)
        assertEquals(app.getString(R.string.main_press_back), ShadowToast.getTextOfLatestToast())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
