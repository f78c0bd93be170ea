/*
 * Forces app resources to one locale. getAppLocale maps the system's first locale to Chinese,
 * Traditional Chinese, English or the system locale itself. applyLocaleToConfiguration writes the
 * chosen locale into a Configuration and also sets it as the process default. applyLocale applies
 * getAppLocale, while setLanguage applies an explicit tag and always updates resources in place.
 */
package device.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import java.util.Locale

/**
 * 语言切换辅助类
 * 提供多语言切换功能，支持跟随系统、中文、英文、繁体中文四种语言模式
 */
object LocaleHelper {

    /**
     * 应用语言到 Context
     *
     * @param context 原始 Context
     * @return 应用了目标语言的 Context
     */
    fun applyLocale(context: Context?): Context? {
        if (context == null) return null
        var newContext = context
        val resources = context.resources
        val config = resources.configuration
        applyLocaleToConfiguration(config)

        // 创建新的 Context，应用新的配置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The cutoff is Android 8.0, so on 7.x the deprecated in-place update runs and the
            // original Context is returned.
            newContext = context.createConfigurationContext(config)
        } else {
            @Suppress("DEPRECATION")
            resources.updateConfiguration(config, resources.displayMetrics)
        }

        return newContext
    }


    /**
     * 获取语言
     */
    fun getLanguageCode(): String {
        // Reads the system resources' locale, not Locale.getDefault(), so a locale this helper
        // sets does not feed back into the choice.
        val locale = getSystemLocale()
        return locale.language
    }


    /**
     * 获取应用应该使用的Locale
     */
    fun getAppLocale(): Locale {
        val languageCode = getLanguageCode()

        // A Taiwan system locale's language is "zh" as well: its country tells it apart.
        val tag = if (languageCode == "zh" && getSystemLocale().country == "TW") "zh-TW" else languageCode

        // Example: system zh_TW maps to TRADITIONAL_CHINESE; zh_HK keeps the tag "zh" and maps to
        // CHINESE, which has a language but no country; fr_FR is returned unchanged.
        return when (tag) {
            "zh" -> Locale.CHINESE
            "zh-TW" -> Locale.TRADITIONAL_CHINESE
            "en" -> Locale.ENGLISH
            else -> getSystemLocale() // 跟随系统
        }
    }

    /**
     * 获取系统Locale
     */
    private fun getSystemLocale(): Locale {
        return when {
            // Android 7.0+ 返回 LocaleList 的第一个 Locale
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                Resources.getSystem().configuration.locales[0]
            }

            else -> {
                @Suppress("DEPRECATION")
                Resources.getSystem().configuration.locale
            }
        }
    }


    /**
     * 设置语言
     *
     * @param context 上下文
     * @param language 语言
     */
    fun setLanguage(context: Context, language: String) {
        // The check has an empty body, so any tag reaches forLanguageTag; for example, "zh-TW"
        // gives language zh and country TW.
        checkLanguage(language)

        val resources = context.resources
        val config = resources.configuration

        applyLocaleToConfiguration(config, Locale.forLanguageTag(language))

        // 更新配置
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    fun checkLanguage(language: String) {
        // 目前不做校验
    }

    /**
     * 应用locale到Configuration
     */
    private fun applyLocaleToConfiguration(config: Configuration, targetLocale: Locale = getAppLocale()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0+ 使用 LocaleList
            val localeList = LocaleList(targetLocale)
            // This also sets Locale.getDefault() to the first entry. A forced ENGLISH or CHINESE
            // therefore has no country, so RegionHelper falls back to the SIM country.
            LocaleList.setDefault(localeList)
            config.setLocales(localeList)
        } else {
            // Android 6.0 及以下
            @Suppress("DEPRECATION")
            Locale.setDefault(targetLocale)
            @Suppress("DEPRECATION")
            config.setLocale(targetLocale)
        }
    }
}
