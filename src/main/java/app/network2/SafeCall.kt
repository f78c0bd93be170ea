package app.network2

import kotlinx.coroutines.CancellationException

/**
 * Catches Exception only, so Errors still propagate, and rethrows cancellation so a cancelled
 * caller stops; each failure gets a fresh ApiErrorHandler.
 */
suspend fun <T : Any> safeCall(block: suspend () -> T): NetworkResult<T> =
        try {
            NetworkResult.Success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            NetworkResult.Error(ApiErrorHandler().handle(e))
        }
