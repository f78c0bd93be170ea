package text.ext

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import kotlin.ranges.IntRange

/**
 * Removes all spans attached to this [Spannable].
 */
@SuppressLint("SyntheticAccessor")
fun Spannable.removeAllSpans() {
    getSpans(0, length, Any::class.java).forEach(::removeSpan)
}

/**
 * Attaches [span] to this [Spannable] range between [start] and [end].
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Spannable.setSpanAt(start: Int, end: Int, span: Any) {
    setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
}

@Suppress("NOTHING_TO_INLINE")
inline fun Spannable.setSpanInRange(range: IntRange, span: Any) {
    setSpan(span, range.start, range.endInclusive + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
}

/**
 * Wraps [this] into a [Spannable] instance.
 */
inline fun CharSequence.toSpannable(): Spannable = SpannableString.valueOf(this)
