/*
 * Wraps a cause with an error code, an optional HTTP status and a settable message.
 */
package app.network2

class ApiException(throwable: Throwable?, var code: Int, httpCode:Int?=null) : Exception(throwable) {
    var errorMessage: String? = null
    var httpCode: Int? = httpCode

    override val message: String?
        get() = errorMessage

}
