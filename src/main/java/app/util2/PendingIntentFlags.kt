package app.util2

import android.app.PendingIntent
import android.os.Build

// Adds FLAG_IMMUTABLE from API 24 on; a mutable intent never gets it, and gets FLAG_MUTABLE above API 30.
fun applyImmutableFlag(
  flags: Int,
  mutable: Boolean = false
) = if (mutable) {
  if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) flags or PendingIntent.FLAG_MUTABLE else flags
} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
  flags
} else {
  flags or PendingIntent.FLAG_IMMUTABLE
}
