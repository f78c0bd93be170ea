/*
 * Parcelable speed settings with a UDP flag, DNS, processes and path. Parcelize generates the code
 * that writes and reads its parcel.
 */
package app.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class HbSpeedConfigModel(
    val id: String,
    val mode: String,
    val version: Int,
    val allow_udp: Boolean,
    val dns: String,
    val processes: String,
    val path: String,
    val c_id: String,
    val m_mode: String,
) : Parcelable
