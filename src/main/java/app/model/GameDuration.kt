/*
 * Gson-mapped subset of Duration's fields under the same JSON keys, where only expired_at is
 * nullable.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class GameDuration(
    @SerializedName("expired_at") val expired_at: Long?,
    @SerializedName("member_id") val member_id: String,
    @SerializedName("member_name") val member_name: String,
    @SerializedName("updated_at") val updated_at: Long,
)
