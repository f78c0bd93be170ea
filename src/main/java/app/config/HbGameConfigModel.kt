/*
 * Parcelable record of game identifiers and modes that can be passed between Android components in
 * Bundles.
 */
package app.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class HbGameConfigModel(
    val id: String,
    val gId: String,
    val model: String,
    val p_mode: String
) : Parcelable
