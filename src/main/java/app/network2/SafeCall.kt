package app.network2

/**
 * Catches Exception only, so Errors still propagate; each failure gets a fresh ApiErrorHandler.
 */
suspend fun <T : Any> safeCall(block: suspend () -> T): Result2<T> =
        try {
            Result2.Success(block());
        } catch (e: Exception) {
            Result2.Error(ApiErrorHandler().handle(e));
        }
