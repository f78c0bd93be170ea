package storage

import android.content.Context
import android.content.SharedPreferences
import application.AppContextHolder

/**
 * Key-value settings of the app, kept in its SharedPreferences. The proxy service's process reads
 * them too, so writes are committed at once and each read looks at the file again.
 */
object Prefs {
    @Suppress("DEPRECATION")
    private val prefs: SharedPreferences
        get() = AppContextHolder.getAppContext().getSharedPreferences("app_prefs", Context.MODE_MULTI_PROCESS)

    fun getString(key: String): String? = prefs.getString(key, null)

    fun getStringOrDefault(key: String, default: String): String = prefs.getString(key, null) ?: default

    // A null value removes the key.
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).commit()

    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).commit()

    fun getLong(key: String, default: Long): Long = prefs.getLong(key, default)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).commit()
}
