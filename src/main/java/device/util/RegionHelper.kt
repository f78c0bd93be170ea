package device.util

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale
import application.AppContextHolder

/**
 * 地区辅助类
 * 用于获取用户所在国家/地区代码
 */
object RegionHelper {

    /**
     * 获取用户地区（国家/地区代码）
     * 优先级：
     * 1. 系统 Locale 信息中的国家
     * 2. TelephonyManager 的 SIM 卡国家
     * 
     * @return 国家/地区代码，如 "CN", "US"，无法获取则返回空字符串
     */
    @Suppress("DEPRECATION")
    fun getRegionCode(): String {
        
        // 方法1：从系统 Locale 获取
        val locale = Locale.getDefault()
        // Once LocaleHelper has set a country-less default such as Locale.CHINESE, country is
        // empty and the SIM country is used instead.
        var countryCode: String? = locale.country
        
        // 方法2：从 TelephonyManager 获取（备用方案）
        if (countryCode.isNullOrEmpty()) {
            val telephonyManager = AppContextHolder.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            countryCode =  telephonyManager?.simCountryIso
        }
        if (countryCode.isNullOrEmpty()) {
            return ""
        }
        // simCountryIso is often lowercase, so "us" becomes "US" and both sources give the same
        // form.
        return countryCode.uppercase() // 返回大写格式，如 "CN", "US"
    }
}
