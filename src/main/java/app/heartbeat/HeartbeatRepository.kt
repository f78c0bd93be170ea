/*
 * Requests the node config from the API's chooseOrientation with the session's DNS; the call is
 * wrapped by safeCall and then fetchApiResponse to yield an ApiResult.
 */
package app.heartbeat

import app.api.ApiConfig
import app.config.HbSpeedOrientationConfigModel
import app.model.NodeConfigModel
import app.network2.safeCall
import app.paging.ApiResult
import app.paging.PagingRepository
import remote.api.LightModeApi

class HeartbeatRepository : PagingRepository() {

    suspend fun fetchHeartbeat(session: HbSpeedOrientationConfigModel): ApiResult<NodeConfigModel> {
        return fetchApiResponse {
            safeCall {
                ApiConfig.getApiClient().createService(LightModeApi::class.java)
                    .chooseOrientation(session.dns)
            }
        }
    }
}
