package app.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object ProcessUtils {
    /**
     * True in the process named after the package; a process whose name can't be read counts as
     * the main one.
     */
    fun isMainProcess(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val name = manager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        return name == null || name == context.packageName
    }
}
