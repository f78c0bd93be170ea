/*
 * Gson-mapped record whose property names match its JSON keys. Only the two expiry timestamps are
 * nullable, and every other field is declared non-null.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class Duration(
    @SerializedName("created_at") val created_at: Long,
    @SerializedName("down_rate") val down_rate: Int,
    @SerializedName("expired_at") val expired_at: Long?,
    @SerializedName("game_expired_at") val game_expired_at: Long?,
    @SerializedName("id") val id: String,
    @SerializedName("member_id") val member_id: String,
    @SerializedName("member_name") val member_name: String,
    @SerializedName("updated_at") val updated_at: Long,
    @SerializedName("android") val android: Long,
)
