/*
 * Turns any Throwable from a network call into an ApiException that carries one of the ErrorCodes
 * values, a fixed English message and, for HTTP failures, the response status. handle tests the
 * exception type in a fixed order, and the first match wins. The order matters because
 * UnknownHostException, SSLHandshakeException, SocketTimeoutException and ConnectException are all
 * IOException subclasses, so each must be tested before the general IOException branch.
 */
package app.network2

import android.net.ParseException
import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import org.json.JSONException

class ApiErrorHandler  : ExceptionHandler() {
    /**
     * These values are stored in ApiException.code, and each branch of handle picks one.
     */
    object ErrorCodes {
        const val UNKNOWN_ERROR = 1000
        const val PARSE_ERROR = 1001
        const val CONNECT_ERROR = 1002
        const val HTTP_ERROR = 1003
        const val SSL_ERROR = 1005
        const val TIMEOUT_ERROR = 1006
        const val NETWORK_ERROR = 1007
        const val UNKNOWN_HOST_ERROR = 1008
        const val CODE_1009 = 1009
        const val RESPONSE_ERROR = 1010
    }
    /**
     * The status codes are instance vals rather than const, which Kotlin still accepts as when
     * branch values; handle compares them against e.code().
     */
    val UNAUTHORIZED_CODE = 401
    val FORBIDDEN_CODE = 403
    val NOT_FOUND_CODE = 404
    val REQUEST_TIMEOUT_CODE = 408
    val SERVER_ERROR_CODE = 500
    val BAD_GATEWAY_CODE = 502
    val SERVICE_UNAVAILABLE_CODE = 503
    val GATEWAY_TIMEOUT_CODE = 504

    override fun handle(e: Throwable): ApiException {
        val ex: ApiException
        if (e is HttpException) {
            // The status code from e.code() is kept as httpCode whichever message the branch below
            // sets.
            ex = ApiException(e, ErrorCodes.HTTP_ERROR,e.code())

            when (e.code()) {
                // All eight listed statuses get the same message, and any other status, such as
                // 400 or 429, gets "Unknown http error"; the code is HTTP_ERROR either way.
                UNAUTHORIZED_CODE, FORBIDDEN_CODE, NOT_FOUND_CODE, REQUEST_TIMEOUT_CODE, GATEWAY_TIMEOUT_CODE, SERVER_ERROR_CODE, BAD_GATEWAY_CODE, SERVICE_UNAVAILABLE_CODE -> {
                    ex.errorMessage = "Http error"
                }
                else ->
                {
                    ex.errorMessage = "Unknown http error"
                }
            }

        } else if (e is UnknownHostException) {
            ex = ApiException(e, ErrorCodes.UNKNOWN_HOST_ERROR)

                ex.errorMessage = "Unknown host error"


        } else if (e is JsonParseException
            || e is JSONException
            || e is ParseException
        ) {
            // Parse failures from Gson, org.json and android.net all map to PARSE_ERROR.
            ex = ApiException(e, ErrorCodes.PARSE_ERROR)

            ex.errorMessage = "Data parse error"
        } else if (e is SSLHandshakeException) {

                // SSLHandshakeException is an IOException, so this branch must come before the
                // IOException branch below.
                ex = ApiException(e, ErrorCodes.SSL_ERROR)

                ex.errorMessage = "SSL Error"

        } else if (e is SocketTimeoutException) {

            ex = ApiException(e, ErrorCodes.TIMEOUT_ERROR)

            ex.errorMessage = "Timeout"

        } else if (e is ConnectException) {

            ex = ApiException(e, ErrorCodes.CONNECT_ERROR)


                ex.errorMessage = "Connect failed"


        } else if (e is IOException) {
            // This branch catches any IOException not matched above.
            ex = ApiException(e, ErrorCodes.NETWORK_ERROR)

            ex.errorMessage = "Network error"
        } else {

            // Non-IO failures, for example an IllegalStateException, end up here.
            ex = ApiException(e, ErrorCodes.UNKNOWN_ERROR)

            ex.errorMessage = "Unknown error"

        }
        return ex
    }

    /**
     * handle never reads this value.
     */
    override fun successCode(): Int = 200

}
