/*
 * Process-wide holder for the proxy's application context, stored profile, notification channel
 * and service intents. init must run before anything else: it sets the application and the main
 * activity class name, creates the notification channel and opens the ProfileStore. Profiles are
 * written as JSON strings by saveProfile and parsed again on each read of profile. The other
 * methods build PendingIntents to the main activity, start ProxyService, or send package
 * broadcasts that carry stop and disconnect actions.
 */
package app.proxy

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build.VERSION.SDK_INT
import androidx.core.content.getSystemService
import app.intents.Intents
import app.model2.ProfileModel
import app.util2.sendPackageBroadcast
import app.util2.sendStatusBroadcast
import app.vpn.ProfileStore
import com.google.gson.Gson
import com.proxy.io.ProxyService
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class ProxyManager {

    companion object {
        /**
         * A synchronized lazy singleton, so every caller shares one instance and with it the state
         * that init sets.
         */
        val instance: ProxyManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ProxyManager() }
    }

    /**
     * Reading this before init throws UninitializedPropertyAccessException, and so do the members
     * built on it.
     */
    lateinit var application: Application

    private lateinit var mainActivityClassName: String

    /**
     * Stays null until init, so before then saveProfile does nothing and profile returns null.
     */
    private var profileStore: ProfileStore? = null

    private val notificationManager: NotificationManager by lazy {
        application.getSystemService<NotificationManager>()!!
    }

    // Copies the bundled geo database into the files directory once; on a failure the partial
    // file is removed, so a later call copies it again
    fun copyGeoDatabase() {
        val geoDatabase = filesDirectory.resolve("geo.mmdb")
        try {
            // Any existing file counts as complete and is never copied again.
            if (geoDatabase.exists()) return
            application.assets.open("geo.mmdb").use { source ->
                geoDatabase.outputStream().use { target -> source.copyTo(target) }
            }
        } catch (e: Exception) {
            geoDatabase.delete()
        }
    }

    val filesDirectory: File
        get() = application.filesDir

    internal val appPackageName: String
        get() = application.packageName

    /**
     * Request code 1 differs from the home intent's 2. Android ignores extras when it matches
     * PendingIntents, so a shared code would make FLAG_UPDATE_CURRENT overwrite the other intent's
     * main_page extra.
     */
    internal fun createMainPageIntent(): PendingIntent {
        val clazz = Class.forName(mainActivityClassName)
        return Intent(application, clazz).run {
            putExtra("main_page", 1)
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            PendingIntent.getActivity(
                application,
                1,
                this,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }
    internal fun createHomePageIntent(): PendingIntent {
        val clazz = Class.forName(mainActivityClassName)
        return Intent(application, clazz).run {
            putExtra("main_page", 0)
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            PendingIntent.getActivity(
                application,
                2,
                this,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    /**
     * Parsed on every access, with no caching. Both an empty store and malformed JSON give null.
     */
    internal val profile: ProfileModel?
        get() {
            val json = profileStore?.readProfile()
            if (json.isNullOrEmpty()) {
                return null
            }
            return try {
                Gson().fromJson(json, ProfileModel::class.java)
            } catch (e: Exception) {
                null
            }
        }

    val scope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * The application is assigned before the channel is created, because notificationManager reads
     * it lazily.
     */
    fun init(application: Application, mainActivityClassName: String) {
        this.application = application
        this.mainActivityClassName = mainActivityClassName
        createNotificationChannel()
        profileStore = ProfileStore(application)
    }

    /**
     * Only sends the application's status broadcast; this class does not touch the notification
     * manager here.
     */
    fun cancelNotifications() {
        application.sendStatusBroadcast()
    }

    fun saveProfile(profileValue: String) {
        profileStore?.writeProfile(profileValue)
    }

    fun startProxyService() {
        val intent = Intent(application, ProxyService::class.java).setAction(
            Intents.ACTION_SERVICE
        )
        // From API 26 a service started from the background must go through startForegroundService
        // and then call startForeground promptly.
        if (SDK_INT >= 26) {
            application.startForegroundService(intent)
        } else {
            application.startService(intent)
        }
    }

    internal fun sendStopAction() {
        application.sendPackageBroadcast(Intent(Intents.ACTION_STOP))
    }

    internal fun sendDisconnectAction() {
        application.sendPackageBroadcast(Intent(Intents.ACTION_DISCONNECT))
    }


    private fun createNotificationChannel() {
        // Notification channels exist only from API 26, so older versions skip this.
        if (SDK_INT >= 26) {
            notificationManager.createNotificationChannels(
                listOf(
                    NotificationChannel(
                        "proxy_dorvetor_video",
                        "Tunnelix",
                        NotificationManager.IMPORTANCE_DEFAULT
                    ),
                )
            )
        }
    }

}
