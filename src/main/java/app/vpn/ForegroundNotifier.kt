/*
 * Puts the given service into the foreground with an ongoing notification drawn from a custom
 * layout, and takes it out again. startForegroundNotification builds and posts the notification;
 * stopForegroundService later removes it along with the foreground status.
 */
package app.vpn

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.proxy.io.R

class ForegroundNotifier(
    private val service: Service,
    private val channel: String,
    private val intent: PendingIntent,
    content: String
) {

    fun stopForegroundService() {
        // Passing true also removes the notification that startForegroundNotification posted.
        service.stopForeground(true)
    }

    fun startForegroundNotification() {
        val remoteViews = RemoteViews(service.packageName, R.layout.layout_tool_bar)
        val builder = NotificationCompat.Builder(service, channel).apply {
            setOngoing(true)
            setSmallIcon(R.drawable.ic_logo)
            // importance value on API 24+, legacy priority below
            setPriority(
                if (Build.VERSION.SDK_INT >= 24) {
                    NotificationManager.IMPORTANCE_HIGH
                } else {
                    NotificationCompat.PRIORITY_MAX
                }
            )
            setContent(remoteViews)
            setContentIntent(intent)
        }
        // The id is fixed at 1, so repeated calls replace the same notification rather than adding
        // more.
        service.startForeground(
            1,
            builder.build()
        )
    }
}
