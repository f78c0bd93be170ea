/*
 * Reports whether a SIM is present by reading the telephony SIM state. Every state other than
 * unknown or absent counts as present.
 */
package app.util

import android.content.Context
import android.telephony.TelephonyManager

object SimUtil {
    /**
     * 检测是否插有 SIM 卡
     */
    fun hasSimCard(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return manager?.let {
            val state = manager.simState
            state != TelephonyManager.SIM_STATE_UNKNOWN
                    && state != TelephonyManager.SIM_STATE_ABSENT
        } ?: false
    }


}
