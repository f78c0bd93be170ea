package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Only expired_at and game_expired_at may be null; the other timestamps are always present.
 */
data class Duration(
    @c_2("created_at") val created_at: Long,
    @c_2("down_rate") val down_rate: Int,
    @c_2("expired_at") val expired_at: Long?,
    @c_2("game_expired_at") val game_expired_at: Long?,
    @c_2("id") val id: String,
    @c_2("member_id") val member_id: String,
    @c_2("member_name") val member_name: String,
    @c_2("updated_at") val updated_at: Long,
    @c_2("android") val android: Long,
)
