/*
 * Styles a stretch of text as it is appended. Each helper records the builder's length, runs the
 * block, then sets its span from that mark to the new length. Nesting works because an inner call
 * marks and closes its own range inside the outer one. Every span uses SPAN_INCLUSIVE_EXCLUSIVE,
 * so text later inserted at a range's start joins the span and text at its end does not.
 */
package text.ext

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.UnderlineSpan
import androidx.annotation.ColorInt

/**
 * Covers the text appended by [builderAction] with a [BackgroundColorSpan] of [color]
 * (flag [Spanned.SPAN_INCLUSIVE_EXCLUSIVE]).
 */
@Suppress("NOTHING_TO_INLINE")
inline fun SpannableStringBuilder.backgroundColor(@ColorInt color: Int, builderAction: SpannableStringBuilder.() -> Unit): SpannableStringBuilder {
    val span = BackgroundColorSpan(color)
    // The mark is taken before the block runs; if the block appends nothing, start equals length
    // and the span has zero length.
    val start = length
    builderAction()
    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}

/**
 * Example: after append("a"), bold { append("bc") } sets the span from 1 to 3.
 */
inline fun SpannableStringBuilder.bold(builderAction: SpannableStringBuilder.() -> Unit): SpannableStringBuilder {
    val span = StyleSpan(Typeface.BOLD)
    val start = length
    builderAction()
    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}

/**
 * The result is an immutable SpannedString copy of the built text and its spans.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun buildSpanned(builderAction: SpannableStringBuilder.() -> Unit): SpannedString =
    SpannableStringBuilder().apply(builderAction).let(::SpannedString)

@Suppress("NOTHING_TO_INLINE")
inline fun SpannableStringBuilder.foregroundColor(@ColorInt color: Int, builderAction: SpannableStringBuilder.() -> Unit): SpannableStringBuilder {
    val span = ForegroundColorSpan(color)
    val start = length
    builderAction()
    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}

/**
 * The span object is attached as given, so passing one instance to a second call moves it to the
 * later range instead of adding another.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun SpannableStringBuilder.applySpan(span: Any, builderAction: SpannableStringBuilder.() -> Unit): SpannableStringBuilder {
    val start = length
    builderAction()
    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}

@Suppress("NOTHING_TO_INLINE")
inline fun SpannableStringBuilder.applySpans(vararg spans: Any, builderAction: SpannableStringBuilder.() -> Unit): SpannableStringBuilder {
    // All spans share one range; applySpans(boldSpan, italicSpan) { append("Hi") } at an empty
    // builder sets both from 0 to 2.
    val start = length
    builderAction()
    spans.forEach { span ->
        setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    return this
}

inline fun SpannableStringBuilder.italic(builderAction: SpannableStringBuilder.() -> Unit): SpannableStringBuilder {
    val span = StyleSpan(Typeface.ITALIC)
    val start = length
    builderAction()
    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}

/**
 * proportion scales the text size: 1.5f draws the block at one and a half times the surrounding
 * size.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun SpannableStringBuilder.relativeSize(proportion: Float, builderAction: SpannableStringBuilder.() -> Unit): SpannableStringBuilder {
    val span = RelativeSizeSpan(proportion)
    val start = length
    builderAction()
    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

    return this
}

inline fun SpannableStringBuilder.strikethrough(builderAction: SpannableStringBuilder.() -> Unit): SpannableStringBuilder {
    val span = StrikethroughSpan()
    val start = length
    builderAction()
    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}

/**
 * Shifts the baseline down without changing the text size.
 */
inline fun SpannableStringBuilder.subscript(builderAction: SpannableStringBuilder.() -> Unit): SpannableStringBuilder {
    val span = SubscriptSpan()
    val start = length
    builderAction()
    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}

/**
 * Shifts the baseline up without changing the text size.
 */
inline fun SpannableStringBuilder.superscript(builderAction: SpannableStringBuilder.() -> Unit): SpannableStringBuilder {
    val span = SuperscriptSpan()
    val start = length
    builderAction()
    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}

inline fun SpannableStringBuilder.underline(builderAction: SpannableStringBuilder.() -> Unit): SpannableStringBuilder {
    val span = UnderlineSpan()
    val start = length
    builderAction()
    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}
