package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * The single android property is a non-nullable Int, so it always holds a value.
 */
data class LastLoginAt(
        @field:c_2(value = "android")
        val android: Int
)
