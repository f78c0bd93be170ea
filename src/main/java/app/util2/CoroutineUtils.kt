package app.util2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking

// Cancels this scope's job and blocks until it has completed.
fun CoroutineScope.cancelAndJoinScope() {
  // This blocks the caller's thread, so never call it from a coroutine of this scope, or join
  // would wait on itself.
  runBlocking {
    this@cancelAndJoinScope.coroutineContext.job.apply {
      cancel()
      join()
    }
  }
}
