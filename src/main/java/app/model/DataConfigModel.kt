package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * api is the only nullable field here; callers must handle its absence.
 */
data class DataConfigModel(
    @c_2("userInfo") val userInfo: AccountModel,
    @c_2("setting") val setting: NodeConfigModel,
    @c_2("api") val api: String?,
)
