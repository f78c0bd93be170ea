package app.network2

sealed class Result2<out T : Any> {
    data class Success<out T : Any>(val body: T) : Result2<T>()
    /**
     * Typed with Nothing so one Error value fits any Result2<T>.
     */
    data class Error(val error: ApiException) : Result2<Nothing>()
}
