/*
 * Holds the integer that Gson reads from the JSON "android" key.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class LastLoginAt(
        @field:SerializedName(value = "android")
        val android: Int
)
