package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields are non-null, so every instance carries a token and a user.
 */
data class AccountModel(
    @c_2("token") val token: String,
    @c_2("user") val user: UserModel,
)
