/*
 * Reads and writes one profile text file in the app's private files directory, replacing its whole
 * contents on each write.
 */
package app.vpn

import android.content.Context
import java.io.File

class ProfileStore(private val context: Context) {

    private val profileFileName = "profile.ini"

    /**
     * Returns null instead of throwing when the file is missing or unreadable, or when the files
     * directory itself cannot be obtained.
     */
    fun readProfile(): String? {
        return try {
            val filesDir = context.filesDir
            try {
                val profilePath = "${filesDir.absolutePath}/$profileFileName"
                File(profilePath).readText()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun writeProfile(profile: String) {
        val filesDir = context.filesDir
        try {
            val profilePath = "${filesDir.absolutePath}/$profileFileName"
            val profileFile = File(profilePath)
            profileFile.writeText(profile)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
