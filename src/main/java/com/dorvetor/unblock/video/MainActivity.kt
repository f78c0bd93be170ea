/*
 * Hosts a local HTML page in a WebView that drives the VPN connection, and exposes the activity to
 * page scripts under the name "android" through JsBridge. The activity sends connection state to
 * the page through window.getStatus: when a load finishes, on resume and on every VpnManager state
 * update it receives as listener. saveProfile takes the page's JSON config, stores the account,
 * VPN settings and API base URL, then starts connecting. The page is copied from assets into
 * filesDir, and a page saved by saveTempUi replaces it on the next load.
 */
package com.dorvetor.unblock.video

import android.app.Activity
import android.net.Uri
import android.net.VpnService
import android.os.SystemClock
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.api.ApiConfig
import app.config2.MainUiSettings
import app.core.UserSession
import app.core.VpnManager
import app.jsbridge.JsBridge
import app.jsbridge.JsResultCallback
import app.model.DataConfigModel
import app.model2.ConnectionState
import app.util.AssetCopier
import com.google.gson.Gson
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import databinding.ActivityMainBinding
import device.util.DnsServerLookup
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.config.HbSpeedOrientationConfigModel
import app.session.SessionProvider
import analytics.FlurryAgent
import ui.base.BindingActivity
import web.WebBridge

class MainActivity : BindingActivity<ActivityMainBinding>(), VpnManager.StateListener {

    /**
     * Compared with the version stored in MainUiSettings; any difference makes loadOrientationPage
     * copy the bundled page over the existing orientation.html.
     */
    private val uiVersion = 20230201002L

    /**
     * Uptime of the last back press that showed the exit toast; 0 until the first one.
     */
    private var lastBackPressTime: Long = 0

    private val bridge: WebBridge by lazy {
        WebBridge()
    }

    override val subLayoutId: Int get() {
        return R.layout.activity_main
    }

    override val statusBarColorRes: Int get() {
        return R.color.theme
    }

    override fun isStatusBarFitEnabled(): Boolean {
        return false
    }

    override fun onContentSet() {
        // Only error responses reach the page, through window.netWorkError(); the lost-network
        // callback does nothing.
        bridge.registerNetworkCallback(onResponse = { isError, _ ->
            if (isError) {
                mDataBinding.webView.evaluateJavascript("window.netWorkError()", JsResultCallback())
            }
        }, onLost = { _, _ ->
        })
        FlurryAgent.logSimpleEvent("main_show")
        VpnManager.instance.connect(this@MainActivity, this@MainActivity)
    }

    override fun initViews() {
        super.initViews()
        mDataBinding.webView.setBackgroundColor(resources.getColor(R.color.theme))
        mDataBinding.webView.settings.javaScriptEnabled = true
        mDataBinding.webView.settings.domStorageEnabled = true
        mDataBinding.webView.settings.allowContentAccess = true
        mDataBinding.webView.settings.allowFileAccess = true
        mDataBinding.webView.settings.setSupportZoom(true)
        mDataBinding.webView.settings.useWideViewPort = true
        mDataBinding.webView.settings.displayZoomControls = false
        mDataBinding.webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        mDataBinding.webView.settings.loadWithOverviewMode = true
        mDataBinding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        mDataBinding.webView.addJavascriptInterface(JsBridge(this), "android")
        mDataBinding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every page load, so api_data in localStorage holds the current
                // request JSON before window.loadSuccess() is called.
                mDataBinding.webView.evaluateJavascript(
                    "window.localStorage.setItem('api_data','${
                        ApiConfig.instance.buildRequestJson()
                    }')"
                ) {

                }
                mDataBinding.webView.evaluateJavascript("window.loadSuccess()") {

                }
                // Sends the current state once the page is ready, so it shows the state even when
                // that state was reached before the load finished.
                val state = VpnManager.instance.getState()
                if (state != null) {
                    pushStatus(state.ordinal, null)
                }
            }
        }
        loadOrientationPage()
    }

    /**
     * Order of choice: a saved temp.ini always wins; otherwise the asset is copied when
     * orientation.html is missing or the stored version differs (say, a stored 20230101001 against
     * 20230201002); otherwise the existing file is reused. Any exception loads the bundled asset
     * directly.
     */
    fun loadOrientationPage() {
        val defaultFile = filesDir.resolve("orientation.html")
        try {
            // A page saved by saveTempUi replaces the current one
            val tempFile = filesDir.resolve("temp.ini")
            if (tempFile.exists()) {
                // Moving the file means temp.ini applies once; later loads go back to the version
                // check.
                tempFile.renameTo(defaultFile)
            } else if (!defaultFile.exists() || MainUiSettings.getUiVersion() != uiVersion) {
                AssetCopier.copyAssetTo(this, "orientation.html", defaultFile.absolutePath)
                MainUiSettings.setUiVersion(uiVersion)
            }
            Uri.fromFile(defaultFile).also {
                mDataBinding.webView.loadUrl(it.toString())
            }
        } catch (ex: Exception) {
            mDataBinding.webView.loadUrl("file:///android_asset/orientation.html")
        }
    }

    fun saveProfile(data: String?) {
        // Runs on the main thread in lifecycleScope, so the work stops if the activity is
        // destroyed.
        lifecycleScope.launch {
            // Null or empty data only reports DISCONNECT with a message to the page; nothing is
            // stored.
            if (data.isNullOrEmpty()) {
                pushStatus(
                    ConnectionState.DISCONNECT.ordinal,
                    "profile is null"
                )
                return@launch
            }
            try {
                val model = Gson().fromJson(
                    data,
                    DataConfigModel::class.java
                )
                // Account, VPN settings, base URL and DNS config are stored before startConnect,
                // so the connection uses the new profile. Steps finished before an exception stay
                // saved.
                UserSession.instance.saveAccount(model.userInfo)
                VpnManager.instance.saveProfile(model.setting)
                ApiConfig.instance.setBaseUrl(model.api)
                val config = HbSpeedOrientationConfigModel(
                    DnsServerLookup.getDnsServers(AppEx.getAppContext())
                )
                SessionProvider.setConfig(config)
                VpnManager.instance.startConnect()
            } catch (ex: Exception) {
                ex.printStackTrace()
                pushStatus(
                    ConnectionState.DISCONNECT.ordinal,
                    "profile is error"
                )
            }
        }
    }

    private fun evaluateRemoveVpn() {
        mDataBinding.webView.evaluateJavascript("window.removeVpn()") {

        }
    }

    override fun onBackPressed() {
        if (mDataBinding.webView.canGoBack()) {
            mDataBinding.webView.goBack()
        } else {
            // Two presses within 1500 ms exit: a first press at 10000 ms shows the toast, a second
            // at 11200 ms (gap 1200) exits, while one at 11600 ms (gap 1600) shows the toast again
            // and resets the time.
            if (SystemClock.uptimeMillis() - lastBackPressTime < 1500) {
                super.onBackPressed()
            } else {
                lastBackPressTime = SystemClock.uptimeMillis()
                Toast.makeText(this, getString(R.string.main_press_back), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds from the VPN manager's service when the activity goes away.
        VpnManager.instance.unbindService(this)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the page's status whenever the activity returns to the foreground.
        val state = VpnManager.instance.getState()
        if (state != null) {
            pushStatus(state.ordinal, null)
        }
    }

    override fun onStateUpdate(state: ConnectionState, msg: String?) {
        pushStatus(state.ordinal, msg)
    }

    fun disconnectVpn() {
        VpnManager.instance.disconnect()
    }

    fun requestVpnPermission() {
        lifecycleScope.launch {
            // VpnService.prepare returns null when consent is already granted, so the page is told
            // through window.removeVpn() without showing a dialog; otherwise the system consent
            // screen is shown, and a refusal reports DISCONNECT.
            val intent = VpnService.prepare(this@MainActivity)
            if (intent == null) {
                evaluateRemoveVpn()
                return@launch
            }
            val result = awaitActivityResult(StartActivityForResult(), intent)
            if (result.resultCode == Activity.RESULT_OK) {
                evaluateRemoveVpn()
            } else {
                pushStatus(ConnectionState.DISCONNECT.ordinal, null)
            }
        }
    }

    /**
     * Stores new page HTML for loadOrientationPage to use on its next call; null or empty input is
     * ignored and write errors are swallowed.
     */
    fun saveTempUi(ui: String?) {
        if (ui.isNullOrEmpty()) {
            return
        }
        try {
            val tempFile = filesDir.resolve("temp.ini")
            tempFile.writeText(ui)
        } catch (_: Exception) {
        }
    }

    /**
     * A null msg is written into the script as the literal null, giving window.getStatus(n,null);
     * any other msg goes through JSONObject.quote, so quotes and line breaks become a valid
     * JavaScript string, as in window.getStatus(n,"profile is null").
     */
    private fun pushStatus(code: Int, msg: String?) {
        if (msg == null) {
            mDataBinding.webView.evaluateJavascript("window.getStatus($code,$msg)") {

            }
        } else {
            mDataBinding.webView.evaluateJavascript("window.getStatus($code,${JSONObject.quote(msg)})") {
            }
        }
    }
}
