/*
 * Callback passed to Bridge.start; @Keep preserves its name for the native caller.
 */
package com.proxy.inline

import androidx.annotation.Keep

@Keep
interface FindUid {
    fun queryUid(protocol: Int, source: String, target: String): Int
}
