/*
 * Provides a stable device identifier. getOrCreateUuid first reads a hidden file in the app's
 * private files directory. If that file is missing or empty, it takes the Android ID and writes it
 * both to that file and to a file of the same name in the public Downloads folder. On either path
 * the chosen value is then written to a content provider, so that write is attempted on every
 * call. Only the private file is read back here, and the fingerprint helper is independent.
 */
package device.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import androidx.core.content.contentValuesOf
import java.io.File

/**
 * 设备ID存储工具类
 * 用于存储和读取设备唯一标识UUID
 */
object DeviceIdStore {
    /**
     * Used for both the private copy and the Downloads copy, so the two files share one
     * leading-dot name.
     */
    private const val UUID_FILE_NAME = ".dorvetor_light_uuid"

    /**
     * 获取Android ID设备唯一识别码
     */
    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * 获取设备指纹
     * 组合 BRAND|MODEL|BOARD|HARDWARE|ID
     */
    fun getDeviceFingerprint(): String {
        return "${Build.BRAND}|${Build.MODEL}|${Build.BOARD}|${Build.HARDWARE}|${Build.ID}"
    }

    /**
     * 获取或创建UUID
     * 优先从内部存储读取，如果不存在则创建并保存到内部存储和Downloads
     */
    fun getOrCreateUuid(context: Context): String {
        // 先从内部存储读取
        val internalUuid = readStoredUuid(context)
        // A stored non-empty value wins and is sent to the provider again; the Downloads copy is
        // not rewritten on this path.
        if (!internalUuid.isNullOrEmpty()) {
            saveUuidToProvider(context,internalUuid)
            return internalUuid
        }

        // 获取Android ID设备识别码作为UUID
        val androidId = getAndroidId(context)
        // 保存到内部存储
        saveUuidToInternal(context, androidId)
        // 同时保存到Downloads
        saveUuidToDownloads(androidId)
        // Reached only if the private write did not throw, since only the Downloads write catches
        // its own errors.
        saveUuidToProvider(context,androidId)
        return androidId
    }

    /**
     * 保存uuid到uuidprovider
     */
    private fun saveUuidToProvider(context: Context,uuid:String){
        val uri = Uri.parse("content://com.dorvetor.unblock.video.provider/uuid")
        val query = context.contentResolver.query(
            uri,
            null,
            null,
            null,
            null,
            null
        )
        // A null cursor, as when no provider answers the URI, means nothing is written.
        if (query!=null){
            val newUser = contentValuesOf(
                "uuid" to uuid
            )
            // If the first row has a uuid column, all rows are updated, because no selection is
            // given; an empty cursor or a missing column leads to an insert instead.
            if (query.moveToFirst()){
                val index = query.getColumnIndex("uuid")
                if (index>=0){
                    context.contentResolver.update(
                        uri,
                        newUser,
                        null,
                        null
                    )
                }else{
                    context.contentResolver.insert(
                        uri,
                        newUser
                    )
                }
            }else{
                context.contentResolver.insert(
                    uri,
                    newUser
                )
            }
            query.close()
        }
    }

    /**
     * 从内部存储读取UUID
     */
    private fun readStoredUuid(context: Context): String? {
        val internalFile = File(context.filesDir.absoluteFile, UUID_FILE_NAME)
        if (internalFile.exists()) {
            try {
                val uuid = internalFile.readText()
                // An empty file counts as missing, so the caller falls back to the Android ID and
                // overwrites the file; read errors also give null.
                if (uuid.isNotEmpty()) {
                    return uuid
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * 保存UUID到内部存储
     */
    private fun saveUuidToInternal(context: Context, uuid: String) {
        val internalFile = File(context.filesDir.absoluteFile, UUID_FILE_NAME)
        internalFile.writeText(uuid)
    }

    /**
     * 保存UUID到Downloads目录
     */
    private fun saveUuidToDownloads(uuid: String) {
        try {
            val downloadFile = File(getDownloadDirectory(), UUID_FILE_NAME)
            downloadFile.writeText(uuid)
        } catch (e: Exception) {
            Log.d("TAG_DEVICE_ID", "错误了${Unit}")
            e.printStackTrace()
        }
    }

    /**
     * 获取Downloads目录
     */
    @Suppress("DEPRECATION")
    private fun getDownloadDirectory(): File {
        // Below Android 10 the path is built under the external storage root; from Android 10 the
        // public Downloads API is used. Both calls are deprecated, hence the suppression.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File(
                Environment.getExternalStorageDirectory().absolutePath + "/" +
                        Environment.DIRECTORY_DOWNLOADS
            )
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absoluteFile
        }
    }
}
