/*
 * Declares native entry points into the inline-bridge library, which the init block loads on first
 * use of the object; start also passes a FindUid callback that native code can call.
 */
package com.proxy.inline

@Suppress("KotlinJniMissingFunction")
internal object Bridge {
    external fun loadUID(uidList: String)

    external fun start(
        encrypt: Boolean,
        fd: String,
        logLevel: String,
        logOutput: String,
        config: String,
        resourceDir: String,
        mixedPort: String,
        callback: FindUid
    ): String

    external fun reload(config: String): String

    external fun snapshot(): IntArray

    external fun stop()

    init {
        System.loadLibrary("inline-bridge")
    }
}
