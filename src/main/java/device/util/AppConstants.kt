package device.util

/**
 * 应用常量
 */
object AppConstants {
    /**
     * 模式名称
     */
    const val MODE_NAME = "dorvetor_light"
}
