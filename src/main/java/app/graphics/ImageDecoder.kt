/*
 * Lets a Kotlin lambda act as ImageDecoder's header-decoded listener, so callers can configure the
 * decoder from the image info before pixels are decoded. The lint suppression covers the whole
 * file, and both functions need API 28.
 */
@file:SuppressLint("ClassVerificationFailure")

package app.graphics

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.drawable.Drawable
import android.os.Build.VERSION_CODES
import androidx.annotation.RequiresApi

/**
 * action is crossinline because it is invoked inside the listener object rather than directly in
 * this function.
 */
@RequiresApi(VERSION_CODES.P)
inline fun ImageDecoder.Source.decodeBitmap(
  crossinline action: (decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) -> Unit,
): Bitmap = ImageDecoder.decodeBitmap(this, ImageDecoder.OnHeaderDecodedListener { decoder, info, source -> action.invoke(decoder, info, source) })

/**
 * Same listener wiring as decodeBitmap, but it returns a Drawable.
 */
@RequiresApi(VERSION_CODES.P)
inline fun ImageDecoder.Source.decodeDrawable(
  crossinline action: (decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) -> Unit,
): Drawable = ImageDecoder.decodeDrawable(this, ImageDecoder.OnHeaderDecodedListener { decoder, info, source -> action.invoke(decoder, info, source) })
