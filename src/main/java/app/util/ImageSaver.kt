/*
 * Writes a Bitmap into the shared image collection through MediaStore and reports the result.
 * saveBitmap is the checked path: it validates its input, inserts a row, streams compressed bytes
 * into it, and then either clears the pending flag on Q and later or passes the file path to
 * scanMediaFile on older releases. It reports each early exit as a SaveError. saveToDcim and
 * saveWithTimestamp follow the same insert-then-write order but give no result back. The object
 * keeps no state between calls.
 */
package app.util

import android.Manifest
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import file.FileUtil
import java.io.File

/**
 * 图片保存工具
 */
object ImageSaver {


    /**
     * 将位图保存到 DCIM 目录
     */
    fun saveToDcim(context: Context, bitmap: Bitmap, displayName:String,
        mimeType: String, compressFormat: Bitmap.CompressFormat){
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        // Android Q and later place the row under DCIM through RELATIVE_PATH. Older releases get
        // an explicit DATA path inside the app's own external files DCIM folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
        } else {
            contentValues.put(MediaStore.Images.Media.DATA, File(context.getExternalFilesDir(
                Environment.DIRECTORY_DCIM), displayName).absolutePath)
        }

        val contentResolver: ContentResolver = context.getContentResolver()

        val uri: Uri? = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        // If the insert returns null or no stream opens, the call ends quietly and the caller gets
        // no signal either way.
        if(uri!=null)
        {
            var outputStream = contentResolver.openOutputStream(uri)
            if(outputStream!=null)
            {
                // Quality is fixed at 100. Lossless formats such as PNG ignore the quality value.
                bitmap.compress(compressFormat, 100, outputStream)
                outputStream.close()
            }
        }
    }


    fun scanMediaFile(
        context: Context,
        fileAbsolutePath: String,
        mimeType: String,
        completed : (path: String, uri: Uri) -> Unit
    ) {

        // Wraps the platform scanner callback so callers receive a Kotlin lambda with the scanned
        // path and its content Uri.
        MediaScannerConnection.scanFile(
            context, arrayOf(fileAbsolutePath),
            arrayOf<String>(mimeType)
            , MediaScannerConnection.OnScanCompletedListener {
                    path, uri -> completed(path, uri)
            })
    }

    /**
     * Inserts and writes an image whose name is built from the current time, the quality and the
     * format. Nothing is returned.
     */
    fun saveWithTimestamp(context: Context, bitmap: Bitmap, format: Bitmap.CompressFormat, quality:Int, recycle:Boolean) {
        val formatName=format.name
        // The extension is the enum name, except that JPEG becomes JPG. For example, PNG at
        // quality 90 with a time of 123456 gives 123456_90+.PNG.
        var extName=formatName
        if(Bitmap.CompressFormat.JPEG==format)
        {
            extName="JPG"
        }
        val fileName = System.currentTimeMillis().toString() + "_" + quality + '+' + "." + extName

        // 插入媒体库
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            // IS_PENDING hides the row from other apps while the bytes are written. It is cleared
            // again at the end of the write.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, true)
        }

        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        uri?.let {uri1 ->
            val outputStream = context.contentResolver.openOutputStream(uri1)
            outputStream?.use {
                bitmap.compress(format, quality, it)

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Images.Media.IS_PENDING, false)
                // The update sends every field in contentValues again, with only IS_PENDING
                // changed to false.
                context.contentResolver.update(uri1, contentValues, null, null)
            }
        }
    }

    fun release(){
    }

    /**
     * Saves the bitmap into Pictures and reports through completed with the content Uri, or
     * through failed with one SaveError. Both callbacks are optional, so a caller that passes no
     * failed callback cannot tell that a failure happened.
     */
    fun saveBitmap(
        context: Context,
        bitmap: Bitmap?,
        displayName: String,
        mimeType: String,
        compressFormat: Bitmap.CompressFormat,
        completed : ((imageUri: Uri)->Unit)? = null,
        failed : ((error: SaveError)->Unit)? = null
    ){
        // Each early return below calls failed at most once and skips completed.
        if(bitmap==null){
            failed?.invoke(SaveError.BITMAP_NULL)
            return
        }
        // 构建 Uri
        val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            //Android 10 以下需要存储权限
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Below Q, a missing WRITE_EXTERNAL_STORAGE grant stops the save before any row is
                // inserted. Both branches end at the same collection Uri.
                failed?.invoke(SaveError.EXTERNAL_STORAGE_AUTHORIZATION)
                return
            }
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        //将位图插入应用程序的公共媒体目录
        // 设置字段
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                // The row stays pending until the write finishes, so other apps do not see a
                // half-written file.
                put(MediaStore.Images.Media.IS_PENDING, true)
            }
        }
        //显示在设备库中并获取 Uri
        val uri = context.contentResolver.insert(contentUri, values)
        if (uri == null) {
            failed?.invoke(SaveError.INSERT_ERROR)
            return
        }
        //使用 ContentResolver 获取输出流
        val stream = context.contentResolver.openOutputStream(uri)
        if (stream == null) {
            // A failed insert and a stream that cannot be opened both map to INSERT_ERROR.
            failed?.invoke(SaveError.INSERT_ERROR)
            return
        }
        // 将位图写入提供的输出流
        stream.use { out ->
            bitmap.compress(compressFormat, 100, out)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later, completed is called right after the pending flag is cleared, on the
            // calling thread.
            values.put(MediaStore.Images.Media.IS_PENDING, false)
            context.contentResolver.update(uri, values, null, null)
            completed?.invoke(uri)
        } else {
            // Older releases need a real file path for the scanner. If FileUtil resolves no file,
            // the result is URI_TO_FILE_ERROR.
            val path = FileUtil.getFileFromUri(uri, context)
            if(path==null)
            {
                failed?.invoke(SaveError.URI_TO_FILE_ERROR)
                return
            }
            // Here completed is called only from the scanner callback, with the Uri that the
            // scanner reports.
            scanMediaFile(context, path.absolutePath, mimeType, completed = { _, imageUri  ->
                completed?.invoke(imageUri)
            })
        }
    }

    /**
     * The reasons passed to failed in saveBitmap, one for each kind of early exit.
     */
    public enum class SaveError{
        BITMAP_NULL,
        EXTERNAL_STORAGE_AUTHORIZATION,
        INSERT_ERROR,
        URI_TO_FILE_ERROR
    }
}
