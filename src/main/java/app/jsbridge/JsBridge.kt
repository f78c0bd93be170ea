/*
 * Lets JavaScript in a web page drive the hosting Android activity through methods marked
 * @JavascriptInterface, each taking plain string arguments. The link methods build an ACTION_VIEW
 * intent from the given URI and start it through the activity, returning early on null or empty
 * text. VPN, config and permission calls go through only when the activity is a MainActivity and
 * do nothing otherwise. getRemark parses a JSON object and returns the signed query from
 * ApiConfig, or null on any failure.
 */
package app.jsbridge

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import analytics.FlurryAgent
import app.api.ApiConfig
import com.dorvetor.unblock.video.MainActivity
import device.util.DeviceIdStore
import org.json.JSONObject
import java.io.FileNotFoundException

/**
 * Javascript interface exposed to the web page.
 */
class JsBridge(val activity: Activity? = null) {
    @JavascriptInterface
    fun openBrowser(data: String?) {
        if (data.isNullOrEmpty()) return
        try {
            val uri = Uri.parse(data)
            val myIntent = Intent(Intent.ACTION_VIEW, uri)
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if(activity!=null) {
                activity.startActivity(myIntent)
            }
        } catch (ignored: Exception) {
        }
    }

    @JavascriptInterface
    fun openApp(data: String?) {
        if (data.isNullOrEmpty()) return
        val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(data))
        myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if(activity!=null) {
            try {
                activity.startActivity(myIntent)
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }

    @JavascriptInterface
    @Throws(FileNotFoundException::class)
    fun openVpn(data: String) {
        FlurryAgent.logSimpleEvent("connect")
        (activity as? MainActivity)?.saveProfile(data)
        // activity!! throws when the bridge was built with its default null activity.
        DeviceIdStore.getOrCreateUuid(activity!!)
    }
    @JavascriptInterface
    fun closeVpn(){
        ( activity as? MainActivity)?.disconnectVpn()
    }

    @JavascriptInterface
    fun event(data: String?){
        if(data.isNullOrEmpty()) return
        FlurryAgent.logSimpleEvent(data)
    }

    @JavascriptInterface
    fun getRemark(data:String): String? {
        try {
            val obj = JSONObject(data)
            // A missing "timestamp" or "params" key throws here, and the catch below turns that
            // into a null result.
            val timeStamp = obj.getString("timestamp")
            val paramsString = obj.getString("params")
            return (ApiConfig.instance.buildSignedQuery(timeStamp,paramsString))
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    @JavascriptInterface
    fun getConfig(data:String?){
        (activity as? MainActivity)?.saveTempUi(data)
    }

    @JavascriptInterface
    fun permission(){
        (activity as? MainActivity)?.requestVpnPermission()
    }
}
