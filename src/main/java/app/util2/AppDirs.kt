package app.util2

import android.content.Context
import java.io.File

// Latest modification time of this file or anything below it.
fun File.directoryLastModified(): Long? = walk().map(File::lastModified).maxOrNull()

/**
 * These return paths only; nothing here creates the directories under filesDir.
 */
fun Context.iniDir(): File = filesDir.resolve("ini")

fun Context.pendingDir(): File = filesDir.resolve("pending")

fun Context.processingDir(): File = filesDir.resolve("processing")
