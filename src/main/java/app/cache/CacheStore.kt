package app.cache

import android.content.Context
import application.AppContextHolder

/**
 * Cached API answers as JSON strings, kept in their own SharedPreferences.
 */
object CacheStore {
    private val prefs
        get() = AppContextHolder.getAppContext().getSharedPreferences("api_cache", Context.MODE_PRIVATE)

    fun get(key: String): String? = prefs.getString(key, null)

    fun save(key: String, json: String) = prefs.edit().putString(key, json).apply()

    fun remove(key: String) = prefs.edit().remove(key).apply()
}
