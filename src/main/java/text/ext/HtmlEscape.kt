package text.ext

import android.text.TextUtils

/**
 * Escapes HTML special characters,
 * for example, converts 'blue > red' to 'blue &gt; red'
 */

fun String.htmlEncode(): String = TextUtils.htmlEncode(this)
