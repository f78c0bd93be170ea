package app.session

import app.config.HbSpeedOrientationConfigModel
import com.google.gson.Gson
import storage.Prefs

/**
 * The session config (the device's DNS) the heartbeat sends; stored, so the service's process
 * reads what the app saved.
 */
object SessionProvider {
    private const val KEY_SESSION = "key_session_config"

    fun setConfig(config: HbSpeedOrientationConfigModel) = Prefs.putString(KEY_SESSION, Gson().toJson(config))

    fun provideSession(): HbSpeedOrientationConfigModel? =
        Prefs.getString(KEY_SESSION)?.let { Gson().fromJson(it, HbSpeedOrientationConfigModel::class.java) }
}
