/*
 * Keeps cross-process IClashServiceCallback registrations and leaves dead-callback handling to
 * RemoteCallbackList's default behaviour.
 */
package app.proxy

import android.os.RemoteCallbackList

/**
 * 服务端进程,远程回调注册类
 */

internal class CallbackRegistry : RemoteCallbackList<IClashServiceCallback>() {
    override fun onCallbackDied(callback: IClashServiceCallback?, cookie: Any?) {
        super.onCallbackDied(callback, cookie)
    }
}
