/*
 * Kotlin extension shortcuts that delegate to the Android TextUtils digit and trimmed-length
 * checks.
 */
package text.ext

import android.text.TextUtils

@Suppress("NOTHING_TO_INLINE")
inline fun CharSequence.isDigitsOnly(): Boolean = TextUtils.isDigitsOnly(this)

inline fun CharSequence.trimmedLength(): Int = TextUtils.getTrimmedLength(this)
