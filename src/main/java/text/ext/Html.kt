package text.ext

import android.text.Html
import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Parses this string as HTML.
 * @param[flags] parsing flags, 0 by default.
 * @param[imageGetter] null (default value) or an Html.ImageGetter implementation.
 * @param[tagHandler] null (default value) or an Html.TagHandler implementation.
 */
fun String.fromHtml(flags: Int = 0, imageGetter: Html.ImageGetter? = null, tagHandler: Html.TagHandler? = null): Spanned =
    HtmlCompat.fromHtml(this, flags, imageGetter, tagHandler)

fun Spanned.toHtml(option: Int = 0): String =
    HtmlCompat.toHtml(this, option)
