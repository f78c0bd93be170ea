/*
 * Builds the app's status, start, update and close intents, tagging all but the status one with
 * the mode code under "proxy_mode", and sends each through sendPackageBroadcast.
 */
package app.util2

import android.content.Context
import android.content.Intent
import app.intents.Intents
import app.model2.ProxyMode

// Broadcasts are limited to this app's own package.
fun Context.sendPackageBroadcast(intent: Intent) {
  sendBroadcast(intent.setPackage(packageName))
}

fun Context.sendStatusBroadcast() =
    sendPackageBroadcast(Intent(Intents.ACTION_STATUS))

fun Context.sendStartBroadcast(mode: ProxyMode) =
    Intent(Intents.ACTION_START).apply {
      putExtra("proxy_mode", mode.code)
    }.let(this::sendPackageBroadcast)

fun Context.sendUpdateBroadcast(mode: ProxyMode) =
    Intent(Intents.ACTION_UPDATE).apply {
      putExtra("proxy_mode", mode.code)
    }.let(this::sendPackageBroadcast)

fun Context.sendCloseBroadcast(mode: ProxyMode) =
    Intent(Intents.ACTION_CLOSE).apply {
      putExtra("proxy_mode", mode.code)
    }.let(this::sendPackageBroadcast)

/**
 * Unlike sendCloseBroadcast, this also carries a "stop_reason" extra that may be null, so
 * receivers must cope with it being absent.
 */
fun Context.sendCloseBroadcastWithReason(
  mode: ProxyMode,
  reason: String?
) = Intent(Intents.ACTION_CLOSE)
    .putExtra("stop_reason", reason)
    .putExtra("proxy_mode", mode.code)
    .let(this::sendPackageBroadcast)
