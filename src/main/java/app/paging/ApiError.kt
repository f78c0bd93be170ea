/*
 * Carries an API failure's codes, messages and cause, and checks for a 401 status.
 */
package app.paging

import java.net.HttpURLConnection

/*
* 自定義 Api Error Response 資料結構
* */
class ApiError(
    val code: Int? = null, // 錯誤代碼 1000 為未知錯誤。
    var apiCode: Int? = null,
    var httpCode: Int? = null,
    var apiMsg: String? = null,
    var msg: String? = null,
    var cause: Throwable? = null,
) {
    // API 401 表示未授權，通常需要登入才能存取。
    fun isUnauthorized(): Boolean {
        // Either code is enough: httpCode 200 with apiCode 401 returns true.
        return httpCode == HttpURLConnection.HTTP_UNAUTHORIZED || apiCode == HttpURLConnection.HTTP_UNAUTHORIZED
    }
}
