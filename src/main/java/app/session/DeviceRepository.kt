/*
 * Looks up the device's DNS servers, records them in a config model on SessionProvider, then sends
 * them to the chooseOrientation endpoint and returns the reply as an ApiResult.
 */
package app.session

import android.annotation.SuppressLint
import app.api.ApiConfig
import app.config.HbSpeedOrientationConfigModel
import app.model.NodeConfigModel
import app.network2.safeCall
import app.paging.ApiResult
import app.paging.PagingRepository
import com.dorvetor.unblock.video.AppEx
import device.util.DnsServerLookup
import remote.api.LightModeApi

class DeviceRepository : PagingRepository() {

    @SuppressLint("MissingPermission")
    suspend fun registerDevice(): ApiResult<NodeConfigModel> {
        val dns = DnsServerLookup.getDnsServers(AppEx.getInstanceOrThrow())
        val config = HbSpeedOrientationConfigModel(dns)
        // The config is stored before the request starts, so SessionProvider holds it whatever the
        // call's outcome.
        SessionProvider.setConfig(config)
        return fetchApiResponse {
            safeCall {
                ApiConfig.getApiClient().createService(LightModeApi::class.java)
                    .chooseOrientation(config.dns)
            }
        }
    }

}
