/*
 * Gson-mapped account record that pairs a token with its user.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class AccountModel(
    @SerializedName("token") val token: String,
    @SerializedName("user") val user: UserModel,
)
