/*
 * Collects device facts for reporting. buildDeviceInfoJson calls the getters in this object, plus
 * NetworkUtil, DeviceIdStore and RegionHelper, stores each result as a string in a map and
 * serializes the map with Gson. Because it goes through DeviceIdStore.getOrCreateUuid, building
 * the JSON may create the identifier files and write to the content provider. Missing values
 * become empty strings or -1, so every key is always present.
 */
package device.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.util.NetworkUtil
import com.google.gson.Gson

/**
 * 设备信息工具类
 * 用于获取设备相关信息，包括系统版本、网络类型、设备型号等
 */
object DeviceInfo {
    /**
     * 判断设备是否正在充电
     */
    fun isCharging(context: Context): Boolean {
        // Passing a null receiver just returns the last sticky ACTION_BATTERY_CHANGED intent; if
        // there is none, status is null and the result is false.
        val status: Int? =
            context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                ?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL
    }

    /**
     * 构建设备信息 JSON 字符串
     */
    @SuppressLint("MissingPermission")
    fun buildDeviceInfoJson(context: Context): String {
        // HashMap keeps no key order, so the order of fields in the JSON is not fixed.
        val map = HashMap<String, String>()
        // 设备型号
        map["model"] = getDeviceModel()
        // Example: release 13 on SDK 33 gives "Android 13-33".
        map["osVersion"] = "${getOsVersion()}-${getSdkVersion()}"
        // 设备名称
        map["name"] = getDeviceName(context)
        // 网络类型(wifi/mobile)
        map["network"] = if (NetworkUtil.isWifi(context)) "wifi" else "mobile"
        // 设备ID
        map["id"] = DeviceIdStore.getOrCreateUuid(context)
        // 设备电量
        map["batteryLevel"] = getBatteryLevel(context).toString()
        // 充电状态
        map["batteryState"] = if (isCharging(context)) "charging" else "not charging"
        // 网络运营商名称
        map["operator"] = getOperatorName(context)
        // 地区
        map["regionCode"] = RegionHelper.getRegionCode()
        return Gson().toJson(map)
    }

    /**
     * 获取设备型号
     * @return 设备型号，格式：品牌|型号
     */
    fun getDeviceModel(): String {
        return "${Build.BRAND}|${Build.MODEL}"
    }

    /**
     * 获取系统版本
     * @return 系统版本，格式：Android版本号
     */
    fun getOsVersion(): String {
        return "Android ${Build.VERSION.RELEASE}"
    }

    /**
     * 获取 SDK 版本号
     * @return SDK 版本号字符串
     */
    fun getSdkVersion(): String {
        return Build.VERSION.SDK_INT.toString()
    }

    /**
     * 获取设备名称
     * @param context 上下文对象
     * @return 设备名称，优先级：蓝牙名称 > 设备名称 > 空字符串
     */
    fun getDeviceName(context: Context): String {
        // Each lookup has its own try, so one failing source does not hide the others; a null
        // setting is folded to an empty string.
        val btName1: String = try {
            Settings.System.getString(context.contentResolver, "bluetooth_name") ?: ""
        } catch (_: Exception) {
            ""
        }
        val btName2: String = try {
            Settings.Secure.getString(context.contentResolver, "bluetooth_name") ?: ""
        } catch (_: Exception) {
            ""
        }
        val deviceName: String = try {
            Settings.Secure.getString(context.contentResolver, "device_name") ?: ""
        } catch (_: Exception) {
            ""
        }

        // All three settings are read first, then the first non-empty one wins, in the order
        // System bluetooth_name, Secure bluetooth_name, Secure device_name.
        return when {
            !TextUtils.isEmpty(btName1) -> btName1
            !TextUtils.isEmpty(btName2) -> btName2
            !TextUtils.isEmpty(deviceName) -> deviceName
            else -> ""
        }
    }

    /**
     * 获取网络运营商名称
     * @param context 上下文对象
     * @return 运营商名称
     */
    fun getOperatorName(context: Context): String {
        return (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.networkOperatorName.orEmpty()
    }

    /**
     * 获取电池电量
     * @param context 上下文对象
     * @return 电池电量，无法获取时返回 -1
     */
    fun getBatteryLevel(context: Context): Int {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        // Gives -1 only when the service is missing; otherwise the result of getIntProperty is
        // passed through unchanged.
        return batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: -1
    }
}
