package app.util2

import android.app.PendingIntent
import android.os.Build

// Adds FLAG_IMMUTABLE from API 24 on, except for mutable intents above API 30.
fun applyImmutableFlag(
  flags: Int,
  mutable: Boolean = false
) = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && mutable)) {
  flags
} else {
  // This is also reached with mutable = true on API 24 to 30.
  flags or PendingIntent.FLAG_IMMUTABLE
}
