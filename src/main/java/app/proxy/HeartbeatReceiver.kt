/*
 * Keeps a VPN service's node configuration in step with the server by polling a heartbeat endpoint
 * every five minutes on a background coroutine. Each response goes through handleResult: a success
 * is passed to handleHeartbeat, which compares the config md5 with the last one seen. A changed
 * md5 saves a new profile through ProxyManager and asks the service to reload it. Certain error
 * codes and HTTP 401 stop the tunnel instead. The same object is also a receiver for device
 * unlocks, which restart the loop and send a heartbeat at once.
 */
package app.proxy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.config.HbSpeedOrientationConfigModel
import app.model.NodeConfigModel
import app.heartbeat.HeartbeatRepository
import app.model2.ProfileModel
import app.paging.ApiResult
import app.session.SessionProvider
import com.google.gson.Gson
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * When game is true, handleHeartbeat returns at once, so in that mode only the error branches of
 * handleResult can act.
 */
class HeartbeatReceiver(
    private val service: ClashVpnService,
    private val game: Boolean = false
) :
    BroadcastReceiver() {

    private val scope = CoroutineScope(Job() + Dispatchers.Default)
    private var heartbeatJob: Job? = null
    /**
     * Md5 of the last applied node config. The first non-empty md5 is stored only as a baseline
     * and does not trigger a reload.
     */
    private var lastMd5: String? = null
    private val repository by lazy { HeartbeatRepository() }
    /**
     * Fetched only while null, then reused for every later request and never refreshed.
     */
    private var session: HbSpeedOrientationConfigModel? = null // To store the user session

    private var debug = false

    // Handle heartbeat result
    private fun handleHeartbeat(newResult: NodeConfigModel) {
        if (debug) {
            android.util.Log.d("TAG_HEARTBEAT_JOB", "检查重连-" + game)
        }
        if (game) return
        val md5 = newResult.md5
        if (md5.isNullOrEmpty()) {
            return
        }

        if (lastMd5 == null) {// init
            lastMd5 = newResult.md5
            if (debug) {
                android.util.Log.d("TAG_HEARTBEAT_JOB", "null 重新赋值md5")
            }
            return
        }

        // This runs after the baseline check and before lastMd5 is updated. So with last "a" and a
        // result of "b" with no nodes, nothing happens, and a later "b" with nodes still reloads.
        if (newResult.data.isEmpty()) {
            return
        }

        if (debug) {
            android.util.Log.d(
                "TAG_HEARTBEAT_JOB",
                "配置MD5-" + lastMd5.toString() + "--------" + newResult.md5
            )
        }


        if (lastMd5 != newResult.md5) {
            val profile = ProfileModel(
                newResult.data,
                newResult.black_list,
                newResult.white_list
            )
            // The profile is saved before reloadProfile is called, so the store already holds the
            // new JSON when the service reloads.
            ProxyManager.instance.saveProfile(
                Gson().toJson(profile)
            )
            if (debug) {
                android.util.Log.d("TAG_HEARTBEAT_JOB", "配置发送改变重新连接")
            }
            lastMd5 = newResult.md5
            service.reloadProfile()

        }
    }



    private fun handleResult(result: ApiResult<NodeConfigModel>) {
        when (result) {
            is ApiResult.Success -> handleHeartbeat(result.data)
            is ApiResult.Error -> {
                // The server's own status (400001 / 500001) comes in apiCode. Both checks run: an
                // error that matches a code and also HTTP 401 calls stopTunnel twice.
                when (result.error.apiCode) {
                    400001 -> service.stopTunnel()
                    500001 -> service.stopTunnel()
                }
                when (result.error.httpCode) {
                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        if (debug) {
                            android.util.Log.d("TAG_HEARTBEAT_JOB", "401 下线}")
                        }
                        service.stopTunnel()
                    }
                }
            }
        }
    }

    fun registerUserPresence() {
        val intentFilter = IntentFilter().apply { addAction(Intent.ACTION_USER_PRESENT) }
        service.registerReceiver(this, intentFilter)
    }


    fun startHeartbeat() {
        // Cancelling first keeps a single loop running when this is called again, for example on
        // each unlock; the unlock receiver is registered only on the first start.
        if (heartbeatJob == null) registerUserPresence()
        heartbeatJob?.cancel()
        heartbeatJob = scope.launch {
            while (true) {
                // If provideSession still gives null, the loop breaks and heartbeatJob stays
                // non-null. A later start then cancels that finished job and does not register the
                // receiver again.
                if (session == null) {
                    session = SessionProvider.provideSession()  // Fetch user session data
                }
                session?.let {
                    // The request runs before the delay, so every start, including one from an
                    // unlock, sends a heartbeat immediately and resets the five-minute cadence.
                    val resp = repository.fetchHeartbeat(it)
                    handleResult(resp)
                } ?: break

                delay(300_000L) // Wait 5 minutes before next heartbeat
            }
        }
    }

    fun stopHeartbeat() {
        if (debug) {
            android.util.Log.d("TAG_HEARTBEAT_JOB", "停止心跳")
        }
        heartbeatJob?.cancel()
        // Clearing the job makes the next startHeartbeat register the unlock receiver again.
        heartbeatJob = null
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered, for example when stopHeartbeat is called twice.
        try {
            service.unregisterReceiver(this)
        } catch (ex: Exception) {
            // ignore
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Device unlocked: restart the heartbeat
        startHeartbeat()
    }
}
