/*
 * Holds eight String properties that Gson fills from JSON keys with the same snake_case names, and
 * the class itself does no parsing or checking.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Only data is typed non-null; the other seven are nullable Strings, so callers must null-check
 * them.
 */
data class NodeConfigModel(
        @field:SerializedName(value = "data")
        val data: String,
        @field:SerializedName(value = "black_list")
        val black_list: String?,
        @field:SerializedName(value = "white_list")
        val white_list: String?,
        @field:SerializedName(value = "md5")
        val md5: String?,
        @field:SerializedName(value = "node_id")
        val node_id: String?,
        @field:SerializedName(value = "mux_mode")
        val mux_mode: String?,
        @field:SerializedName(value = "category_id")
        val category_id: String?,
        @field:SerializedName(value = "mode_id")
        val mode_id: String?
)
