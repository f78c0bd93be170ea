/*
 * Gives the tests their shared steps for running the app under Robolectric. These cover a fixed
 * ANDROID_ID, a created ProxyService whose binder answers bindService, launching MainActivity, and
 * reaching the page's WebView, its scripts and its "android" JavaScript interface. connect chains
 * them in order: bind first, launch, call openVpn on the bridge, then take the last started
 * service intent and deliver it to onStartCommand by hand, since Robolectric only records started
 * services. idle flushes the main looper, and idleUntil polls for work that finishes on other
 * threads.
 */
package apptest

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import com.dorvetor.unblock.video.MainActivity
import com.dorvetor.unblock.video.R
import com.proxy.io.ProxyService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import app.jsbridge.JsBridge
import app.intents.Intents

/** Does the host's part: builds the proxy service and hands its binder to bind calls. */
internal object Host {
    // A device has an ANDROID_ID; Robolectric's has none.
    fun androidId(app: Application) =
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789")

    fun bindProxyService(app: Application): ProxyService {
        // ANDROID_ID is written before the service is created.
        androidId(app)
        val service = Robolectric.buildService(ProxyService::class.java).create().get()
        val intent = Intent(app, ProxyService::class.java)
        // After this, any bindService for the ProxyService component connects to this instance's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ProxyService::class.java), service.onBind(intent)
        )
        return service
    }

    fun launchMain(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    /** Plays the page's Connect with a DataConfigModel JSON, then starts the service as the host. */
    fun connect(app: Application, json: String): Pair<MainActivity, ProxyService> {
        val service = bindProxyService(app)
        val activity = launchMain().get()
        bridge(activity).openVpn(json)
        idle()
        val started = shadowOf(app).allStartedServices.last()
        // Fails fast if openVpn's last started service was not the service action.
        check(started.action == Intents.ACTION_SERVICE)
        // Called with flags 0 and start id 1.
        service.onStartCommand(started, 0, 1)
        idle()
        return activity to service
    }

    /**
     * Values are inserted without escaping, so they must not contain quotes or line breaks.
     */
    fun config(token: String, data: String, api: String, black: String = "com.other.app") = """{"userInfo":{"token":"$token","user":{"id":"7"}},
        "setting":{"data":"$data","black_list":"$black","white_list":""},"api":"$api"}"""

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Idles until cond holds, for work that ends on other threads (heartbeat, HTTP).
    fun idleUntil(cond: () -> Boolean) {
        // Polls for at most 10 s. If cond never holds, the loop just ends, and the caller's next
        // assertion reports the failure.
        val deadline = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < deadline) {
            idle(); Thread.sleep(20)
        }
        // One more flush, so main-thread work posted by the change the loop waited on runs before
        // the caller asserts.
        idle()
    }

    fun webView(activity: MainActivity): WebView = activity.findViewById<WebView>(R.id.webView)!!

    /**
     * ShadowWebView keeps only the last evaluated script; use scripts for the full list.
     */
    fun lastScript(activity: MainActivity): String? = shadowOf(webView(activity)).lastEvaluatedJavascript

    /**
     * Requires ScriptRecorder to be the active WebView shadow, or the extract cast fails.
     */
    fun scripts(activity: MainActivity): List<String> = Shadow.extract<ScriptRecorder>(webView(activity)).scripts

    fun bridge(activity: MainActivity) = shadowOf(webView(activity)).getJavascriptInterface("android") as JsBridge
}
