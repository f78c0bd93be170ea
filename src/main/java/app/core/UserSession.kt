/*
 * Keeps the signed-in user's token and profile for the whole process in one lazily created
 * instance, and saves both in Prefs so they outlast a restart. The suspend methods call
 * AccountRepository. On success they write through the token and userInfo setters, which update
 * the field and storage together. On failure they return the ApiError and leave stored values as
 * they were.
 */
package app.core

import app.model.AccountModel
import app.model.UserModel
import app.paging.ApiError
import app.paging.ApiResult
import app.session.AccountRepository
import com.google.gson.Gson
import device.util.ErrorFormatter
import storage.Prefs

class UserSession private constructor() {


    val api: AccountRepository by lazy { AccountRepository() }

    // 读取始终以持久化存储为准，字段只记录最近一次写入的值
    @get:Synchronized
    @set:Synchronized
    var token: String? = null
        get() = Prefs.getString("key_user_token")
        set(value) {
            field = value
            Prefs.putString("key_user_token", value)
        }

    @get:Synchronized
    @set:Synchronized
    var userInfo: UserModel? = null
        get() {
            // The decoded profile is kept in the field after the first read, so later reads skip
            // JSON parsing until the setter replaces it.
            if (field == null) {
                val jsonInfo = Prefs.getStringOrDefault("key_user_info", "")
                field = Gson().fromJson(jsonInfo, UserModel::class.java)
            }
            return field
        }
        set(value) {
            field = value
            Prefs.putString("key_user_info", Gson().toJson(field))
        }

    suspend fun initLight(): ApiError? {
        val result = api.fetchByCid("dorvetor_light||")
        return when (result) {
            is ApiResult.Success -> {
                // 成功，保存数据
                token = result.data.token
                userInfo = result.data.user
                null
            }

            is ApiResult.Error -> {
                // 错误，直接返回 ApiError
                result.error
            }
        }
    }

    suspend fun fetchUserInfo(
        token: String? = null
    ): ApiError? {
        // A null token is handed to the repository unchanged; refreshUserInfo passes the stored
        // token instead.
        return when (val result = api.fetchMemberInfo(token)) {
            is ApiResult.Success -> {
                userInfo = result.data
                null
            }

            is ApiResult.Error -> {
                ErrorFormatter.formatErrorMessage(result.error, "iiii")
                result.error
            }
        }
    }

    suspend fun refreshUserInfo(): ApiError? {
        return fetchUserInfo(token)
    }

    fun saveAccount(account: AccountModel) {
        token = account.token
        userInfo = account.user
    }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserSession() }
    }
}
