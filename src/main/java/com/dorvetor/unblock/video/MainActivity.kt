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
import contract.ActivityContracts.VpnPermissionContract
import databinding.ActivityMainBinding
import device.util.DnsServerLookup
import kotlinx.coroutines.launch
import org.json.JSONObject
import profile.OrientationConfig
import session.SessionProvider
import tracking.Analytics
import ui.base.BindingActivity
import web.WebBridge

class MainActivity : BindingActivity<ActivityMainBinding>(), VpnManager.StateListener {

    private val uiVersion = 20230201002L

    private var lastBackPressTime: Long = 0

    private val bridge: WebBridge by lazy {
        WebBridge()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.theme
    }

    override fun isStatusBarFitEnabled(): Boolean {
        return false
    }

    override fun onContentSet() {
        bridge.registerNetworkCallback(onResponse = { isError, _ ->
            if (isError) {
                dataBinding.webView.evaluateJavascript("window.netWorkError()", JsResultCallback())
            }
        }, onLost = { _, _ ->
        })
        Analytics.logEvent("main_show")
        VpnManager.getInstance().connect(this@MainActivity, this@MainActivity)
    }

    override fun initViews() {
        initBaseViews()
        dataBinding.webView.setBackgroundColor(resources.getColor(R.color.theme))
        dataBinding.webView.settings.javaScriptEnabled = true
        dataBinding.webView.settings.domStorageEnabled = true
        dataBinding.webView.settings.allowContentAccess = true
        dataBinding.webView.settings.allowFileAccess = true
        dataBinding.webView.settings.supportZoom = true
        dataBinding.webView.settings.useWideViewPort = true
        dataBinding.webView.settings.displayZoomControls = false
        dataBinding.webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        dataBinding.webView.settings.loadWithOverviewMode = true
        dataBinding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        dataBinding.webView.addJavascriptInterface(JsBridge(this), "android")
        dataBinding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dataBinding.webView.evaluateJavascript(
                    "window.localStorage.setItem('api_data','${
                        ApiConfig.getInstance().buildRequestJson()
                    }')"
                ) {

                }
                dataBinding.webView.evaluateJavascript("window.loadSuccess()") {

                }
                val state = VpnManager.getInstance().getState()
                if (state != null) {
                    pushStatus(state.ordinal, null)
                }
            }
        }
        loadOrientationPage()
    }

    fun loadOrientationPage() {
        val defaultFile = filesDir.resolve("orientation.html")
        try {
            // A page saved by saveTempUi replaces the current one
            val tempFile = filesDir.resolve("temp.ini")
            if (tempFile.exists()) {
                tempFile.renameTo(defaultFile)
            } else if (!defaultFile.exists() || MainUiSettings.getUiVersion() != uiVersion) {
                AssetCopier.copyAssetTo(this, "orientation.html", defaultFile.absolutePath)
                MainUiSettings.setUiVersion(uiVersion)
            }
            Uri.fromFile(defaultFile).also {
                dataBinding.webView.loadUrl(it.toString())
            }
        } catch (ex: Exception) {
            dataBinding.webView.loadUrl("file:///android_asset/orientation.html")
        }
    }

    fun saveProfile(data: String?) {
        lifecycleScope.launch {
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
                UserSession.getInstance().saveAccount(model.getUserInfoValue())
                VpnManager.getInstance().saveProfile(model.getSettingValue())
                ApiConfig.getInstance().setBaseUrl(model.getApiValue())
                val config = OrientationConfig(
                    DnsServerLookup.getDnsServers(AppEx.getAppContext())
                )
                SessionProvider.saveConfig(config)
                VpnManager.getInstance().startConnect()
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
        dataBinding.webView.evaluateJavascript("window.removeVpn()") {

        }
    }

    override fun onBackPressed() {
        if (dataBinding.webView.canGoBack()) {
            dataBinding.webView.goBack()
        } else {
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
        VpnManager.getInstance().bindService(this)
    }

    override fun onResume() {
        super.onResume()
        val state = VpnManager.getInstance().getState()
        if (state != null) {
            pushStatus(state.ordinal, null)
        }
    }

    override fun onStateUpdate(state: ConnectionState, msg: String?) {
        pushStatus(state.ordinal, msg)
    }

    fun disconnectVpn() {
        VpnManager.getInstance().unbindService()
    }

    fun requestVpnPermission() {
        lifecycleScope.launch {
            val intent = VpnService.prepare(this@MainActivity)
            if (intent == null) {
                evaluateRemoveVpn()
                return@launch
            }
            val result = launchForResult(VpnPermissionContract(), intent)
            if (result.resultCode == Activity.RESULT_OK) {
                evaluateRemoveVpn()
            } else {
                pushStatus(ConnectionState.DISCONNECT.ordinal, null)
            }
        }
    }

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

    private fun pushStatus(code: Int, msg: String?) {
        val name = Thread.currentThread().name
        if (msg == null) {
            dataBinding.webView.evaluateJavascript("window.getStatus($code,$msg)") {

            }
        } else {
            dataBinding.webView.evaluateJavascript("window.getStatus($code,${JSONObject.quote(msg)})") {
            }
        }
    }
}
