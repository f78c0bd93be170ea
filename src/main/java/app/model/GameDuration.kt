package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * expired_at may be null while updated_at is always set.
 */
data class GameDuration(
    @c_2("expired_at") val expired_at: Long?,
    @c_2("member_id") val member_id: String,
    @c_2("member_name") val member_name: String,
    @c_2("updated_at") val updated_at: Long,
)
