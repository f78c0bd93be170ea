package file

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object FileUtil {
    /**
     * The file behind a file:// uri or a media row's DATA column; null when there is none.
     */
    @Suppress("DEPRECATION")
    fun getFileFromUri(uri: Uri, context: Context): File? {
        if (uri.scheme == "file") return uri.path?.let(::File)
        return context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0)?.let(::File) else null }
    }
}
