/*
 * Parcelable wrapper around a single DNS string that can be passed in Android Intents or Bundles.
 */
package app.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class HbSpeedOrientationConfigModel(
    val dns: String
) : Parcelable
