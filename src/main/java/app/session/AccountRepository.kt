/*
 * Builds a LightModeApi service from the shared API client for each request and returns its reply
 * as an ApiResult: the call runs inside safeCall, and fetchApiResponse from PagingRepository
 * converts that outcome.
 */
package app.session

import app.api.ApiConfig
import app.model.AccountModel
import app.model.UserModel
import app.network2.safeCall
import app.paging.ApiResult
import app.paging.PagingRepository
import remote.api.LightModeApi

class AccountRepository : PagingRepository() {

    /**
     * token defaults to null and is passed to memberInfo unchanged.
     */
    suspend fun fetchMemberInfo(token: String? = null): ApiResult<UserModel> {
        return fetchApiResponse {
            safeCall {
                ApiConfig.getApiClient().createService(LightModeApi::class.java)
                    .memberInfo(token)
            }
        }
    }

    suspend fun fetchByCid(cid: String): ApiResult<AccountModel> {
      return fetchApiResponse {
            safeCall {
                // The first parameter keeps its default value
                ApiConfig.getApiClient().createService(LightModeApi::class.java)
                    .register(cid = cid)
            }
        }
    }

}
