/*
 * Gson-mapped config that nests account info and node settings, with an optional api string.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class DataConfigModel(
    @SerializedName("userInfo") val userInfo: AccountModel,
    @SerializedName("setting") val setting: NodeConfigModel,
    @SerializedName("api") val api: String?,
)
