package app.util

import android.content.Context
import java.io.File

object AssetCopier {
    // Replaces the file at path with the asset's bytes.
    fun copyAssetTo(context: Context, asset: String, path: String) {
        context.assets.open(asset).use { source ->
            File(path).outputStream().use { target -> source.copyTo(target) }
        }
    }
}
