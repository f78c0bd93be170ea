package application

import android.app.Application
import android.content.Context

/**
 * The app's Application base: keeps the running instance for code that has no Context at hand
 * and names what the API layer asks of the app.
 */
abstract class AppContextHolder : Application() {

    init {
        holder = this
    }

    abstract fun getDeviceKey(): String

    abstract fun getUserToken(): String?

    abstract fun getVersionCode(): Int

    companion object {
        private lateinit var holder: AppContextHolder

        @JvmStatic
        fun getAppContext(): Context = holder
    }
}
