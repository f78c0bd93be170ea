/*
 * Carries device and client identification values to and from JSON through Gson. Each property is
 * bound to the key named in its annotation, mostly x-prefixed names, rather than to its Kotlin
 * name.
 */
package app.config

import com.google.gson.annotations.SerializedName

/**
 * Only systemVersion is numeric; every other field is text.
 */
data class ApiData(
    @SerializedName("x-platform")
    val platform: String,
    @SerializedName("x-device-id")
    val deviceId: String,
    @SerializedName("x-device-model")
    val deviceModel: String,
    @SerializedName("x-version")
    val version: String,
    @SerializedName("x-bundle-id")
    val bundleId: String,
    @SerializedName("x-channel")
    val channel: String,
    @SerializedName("x-language")
    val language: String,
    @SerializedName("x-bundle-type")
    val bundleType: String,
    @SerializedName("x-hostname")
    val hostname: String,
    @SerializedName("dns")
    val dns: String,
    @SerializedName("x-system-version")
    val systemVersion: Int
)
