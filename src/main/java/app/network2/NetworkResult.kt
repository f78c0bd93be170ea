package app.network2

sealed class NetworkResult<out T : Any> {
    data class Success<out T : Any>(val body: T) : NetworkResult<T>()
    /**
     * Typed with Nothing so one Error value fits any NetworkResult<T>.
     */
    data class Error(val error: ApiException) : NetworkResult<Nothing>()
}
