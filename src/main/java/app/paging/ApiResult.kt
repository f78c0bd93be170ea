/*
 * Outcome of an API call: the data, or an ApiError.
 */
package app.paging

sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val error: ApiError) : ApiResult<Nothing>()
}
