package app.network2

import kotlinx.coroutines.CancellationException

/**
 * Catches Exception only, so Errors still propagate, and rethrows cancellation so a cancelled
 * caller stops; each failure gets a fresh ApiErrorHandler.
 */
suspend fun <T : Any> safeCall(block: suspend () -> T): Result2<T> =
        try {
            Result2.Success(block());
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result2.Error(ApiErrorHandler().handle(e));
        }
