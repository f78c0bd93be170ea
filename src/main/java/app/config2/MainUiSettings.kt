package app.config2

import storage.Prefs

/**
 * Version of the main page copied into files/; a different version makes the page be copied anew.
 */
object MainUiSettings {
    fun getUiVersion(): Long = Prefs.getLong("key_main_ui_version", 0L)

    fun setUiVersion(version: Long) = Prefs.putLong("key_main_ui_version", version)
}
