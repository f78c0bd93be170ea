/*
 * Gson maps the JSON fields msg, recordset and status onto this envelope. ApiResponse reads status
 * as the HTTP code and recordset as the data.
 */
package app.response

import com.google.gson.annotations.SerializedName
import app.paging.ApiResponse

class StatusResult<T>(
    @SerializedName("msg")
    private val msg: String,
    @SerializedName("recordset")
    private val recordset: T?,
    @SerializedName("status")
    private val status: Int
) : ApiResponse<T> {

    override fun message(): String {
        return msg
    }

    override fun getData(): T? {
        return recordset
    }

    override fun getHttpCode(): Int {
        return status
    }

    /**
     * Fixed at 0; no JSON field feeds it.
     */
    override fun getApiCode(): Int {
        return 0
    }

    fun getMessage(): String{
        return msg
    }

    fun getRecordset(): T?{
        return recordset
    }

    fun getStatus(): Int{
        return status
    }

}
