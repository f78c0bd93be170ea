/*
 * A page's data with its load state, or an ApiError.
 */
package app.paging

sealed class PagingResult<out T> {
    data class Success<out T>(val resultData: T, val pageLoadState: PageLoadState) : PagingResult<T>()
    data class Failure(val error: ApiError) : PagingResult<Nothing>()
}
