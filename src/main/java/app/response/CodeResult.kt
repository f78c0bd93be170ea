/*
 * Gson maps the JSON fields message, data and code onto this envelope. Through ApiResponse, code
 * is reported as the HTTP code and the API code is always 0.
 */
package app.response

import com.google.gson.annotations.SerializedName
import app.paging.ApiResponse

class CodeResult<T>(
    @SerializedName("message")
    private val message: String,
    @SerializedName("data")
    private val data: T?,
    @SerializedName("code")
    private val code: Int
) : ApiResponse<T> {

    override fun message(): String {
        return message
    }

    override fun getData(): T? {
        return data
    }

    override fun getHttpCode(): Int {
        return code
    }

    /**
     * Fixed at 0, whatever the JSON contains.
     */
    override fun getApiCode(): Int {
        return 0
    }

    /**
     * These plain getters return the same fields as the interface methods above.
     */
    fun getMessage(): String{
        return message
    }

    fun getData2(): T?{
        return data
    }

    fun getCode(): Int{
        return code
    }

}
