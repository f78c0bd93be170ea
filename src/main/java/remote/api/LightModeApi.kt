/*
 * Declares Retrofit endpoints for configuration, guest registration, node selection and member
 * info, all as suspend calls whose bodies are wrapped in StatusResult. The POST calls are
 * form-encoded, and Kotlin default arguments, such as type "guest", are sent as ordinary fields.
 */
package remote.api

import app.model.AccountModel
import app.model.NodeConfigModel
import app.model.UserModel
import app.response.StatusResult
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface LightModeApi {
    @GET("v3/config")
    suspend fun getConfigAll(): StatusResult<String>

    /**
     * Same path as getConfigAll; the only difference is the key query parameter.
     */
    @GET("v3/config")
    suspend fun getConfigValue(@Query("key") key: String): StatusResult<String>

    @FormUrlEncoded
    @POST("register")
    suspend fun register(
        @Field("type") type: String = "guest",
        @Field("cid") cid: String,
    ): StatusResult<AccountModel>


    @FormUrlEncoded
    @POST("v1/orientation/choose")
    suspend fun chooseOrientation(
        @Field("dns") dns: String,
    ): StatusResult<NodeConfigModel>

    /**
     * The path field is always sent, as an empty value when logPath is left at its default.
     */
    @FormUrlEncoded
    @POST("v1/light_mode/choose")
    suspend fun lightModeChoose(
        @Field("dns") dns: String,
        @Field("mode_id") modeId: String,
        @Field("path") logPath: String = "",
    ): StatusResult<NodeConfigModel>

    /**
     * With a null token, Retrofit omits the Authorization header; otherwise the value is sent
     * exactly as given.
     */
    @GET("member/info")
    suspend fun memberInfo(
        @Header("Authorization") token: String? = null,
    ): StatusResult<UserModel>
}
