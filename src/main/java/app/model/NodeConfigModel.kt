package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Only data is non-nullable; every other property is a nullable String that callers must check
 * before use.
 */
data class NodeConfigModel(
        @field:c_2(value = "data")
        val data: String,
        @field:c_2(value = "black_list")
        val black_list: String?,
        @field:c_2(value = "white_list")
        val white_list: String?,
        @field:c_2(value = "md5")
        val md5: String?,
        @field:c_2(value = "node_id")
        val node_id: String?,
        @field:c_2(value = "mux_mode")
        val mux_mode: String?,
        @field:c_2(value = "category_id")
        val category_id: String?,
        @field:c_2(value = "mode_id")
        val mode_id: String?
)
