/*
 * Supplies the API client: its base URL is the value stored by setBaseUrl, and its interceptor
 * stamps each request with device x-* headers and with the user's token as Authorization, unless
 * the request already has one. The same ApiData builder feeds buildRequestJson, which alone
 * includes the device's DNS servers. buildSignedQuery adds a timestamp and a SHA-256 signature
 * over the query.
 */
package app.api

import android.os.Build
import app.config.ApiData
import app.network2.BaseApiClient
import application.AppContextHolder
import com.google.gson.Gson
import device.util.AppConstants
import device.util.DeviceInfo
import device.util.DnsServerLookup
import device.util.LocaleHelper
import java.security.MessageDigest
import okhttp3.Interceptor
import storage.Prefs

/**
 * The app's API settings: the base URL the page gave last (stored, so the service's heartbeat
 * uses it too), the x-* headers of ApiData and the user's token on every request.
 */
class ApiConfig private constructor() {

    private val apiClient = object : BaseApiClient() {
        // Empty string until setBaseUrl has stored a URL.
        override fun baseUrl(): String = Prefs.getStringOrDefault(KEY_BASE_URL, "")

        override fun interceptor(): Interceptor = Interceptor { chain ->
            val builder = chain.request().newBuilder()
            // dns is no header: the lookup is left out of every request
            val data = buildApiData(dns = "")
            builder.header("x-platform", data.platform)
                .header("x-device-id", data.deviceId)
                .header("x-device-model", data.deviceModel)
                .header("x-version", data.version)
                .header("x-bundle-id", data.bundleId)
                .header("x-channel", data.channel)
                .header("x-language", data.language)
                .header("x-bundle-type", data.bundleType)
                .header("x-hostname", data.hostname)
                .header("x-system-version", data.systemVersion.toString())
            // A request that names its own Authorization keeps it.
            val token = app().getUserToken()
            if (chain.request().header("Authorization") == null && !token.isNullOrEmpty()) {
                builder.header("Authorization", token)
            }
            chain.proceed(builder.build())
        }
    }

    private fun app() = AppContextHolder.getAppContext() as AppContextHolder

    fun setBaseUrl(url: String?) = Prefs.putString(KEY_BASE_URL, url)

    /**
     * Callers differ only in dns: the interceptor passes an empty one, and buildRequestJson passes
     * the looked-up servers.
     */
    private fun buildApiData(dns: String): ApiData {
        val context = AppContextHolder.getAppContext()
        return ApiData(
            platform = "android",
            deviceId = app().getDeviceKey(),
            deviceModel = DeviceInfo.getDeviceModel(),
            version = app().getVersionCode().toString(),
            bundleId = context.packageName,
            channel = AppConstants.MODE_NAME,
            language = LocaleHelper.getLanguageCode(),
            bundleType = "release",
            hostname = DeviceInfo.getDeviceName(context),
            dns = dns,
            systemVersion = Build.VERSION.SDK_INT
        )
    }

    /**
     * The one place the DNS lookup runs, so this JSON carries servers that the headers leave out.
     */
    fun buildRequestJson(): String =
        Gson().toJson(buildApiData(DnsServerLookup.getDnsServers(AppContextHolder.getAppContext())))

    /**
     * Returns params followed by timestamp=<timestamp> and sign=<hex SHA-256 of
     * "<params>&timestamp=<timestamp>">, joined with '&'.
     */
    fun buildSignedQuery(timestamp: String, params: String): String {
        // Example: params "a=1" and timestamp "100" give "a=1&timestamp=100"; empty params give
        // "timestamp=100", with no leading '&'.
        val query = if (params.isEmpty()) "timestamp=$timestamp" else "$params&timestamp=$timestamp"
        // Hashes the query's UTF-8 bytes and writes each digest byte as two lowercase hex digits,
        // 64 characters in all.
        val sign = MessageDigest.getInstance("SHA-256").digest(query.toByteArray())
            .joinToString("") { "%02x".format(it) }
        // The sign is computed over the query before it is appended, so it never covers itself.
        return "$query&sign=$sign"
    }

    companion object {
        private const val KEY_BASE_URL = "key_api_base_url"

        /**
         * Built on first access; the lock makes concurrent first calls share one instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ApiConfig() }

        fun getApiClient(): BaseApiClient = instance.apiClient
    }
}
