/*
 * Application class that stores itself as a static instance once its base context is attached,
 * then serves the app context and a cached device key to other code. On creation it sets up the
 * proxy manager in every process. Only the main process copies the geo database, starts the
 * analytics session and records the first-install version code and time.
 */
package com.dorvetor.unblock.video

import analytics.FlurryAgent
import android.content.Context
import app.core.UserSession
import app.proxy.ProxyManager
import app.util.ProcessUtils
import application.AppContextHolder
import device.util.DeviceIdStore
import storage.Prefs

class AppEx : AppContextHolder() {

    companion object {
        /**
         * Set in attachBaseContext, so getAppContext or getInstanceOrThrow called before that
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var mInstance: AppEx
        private var cachedKey: String? = null

        fun getAppContext(): Context = mInstance.applicationContext

        fun getInstanceOrThrow(): AppEx = mInstance

        fun getOrCreateKey(): String? {
            // A null or empty cache is refilled from DeviceIdStore, so setKey(null) makes the next
            // call fetch the stored UUID again.
            if (cachedKey.isNullOrEmpty()) {
                cachedKey = DeviceIdStore.getOrCreateUuid(getAppContext())
            }
            return cachedKey
        }

        fun setKey(key: String?) {
            cachedKey = key
        }
    }

    override fun getDeviceKey(): String {
        return getOrCreateKey()
            ?: DeviceIdStore.getOrCreateUuid(getAppContext())
    }

    override fun getUserToken(): String? = UserSession.instance.token

    override fun getVersionCode(): Int = 5

    override fun onCreate() {
        super.onCreate()
        ProxyManager.instance.init(this, MainActivity::class.java.name)
        if (ProcessUtils.isMainProcess(this)) {
            ProxyManager.instance.copyGeoDatabase()
            FlurryAgent.SessionBuilder().start(this, "YOUR_ANALYTICS_API_KEY")
            // Zero means unset, so each value is written on the first main-process launch only and
            // later launches keep it.
            if (Prefs.getInt("key_app_install_version_code", 0) == 0) {
                Prefs.putInt("key_app_install_version_code", 5)
            }
            if (Prefs.getLong("key_app_install_time", 0L) == 0L) {
                Prefs.putLong("key_app_install_time", System.currentTimeMillis())
            }
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        mInstance = this
    }
}
