package device.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

object ReceiverFactory {
    // A receiver that hands each broadcast to block.
    fun createReceiver(block: (Context, Intent) -> Unit): BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = block(context, intent)
    }
}
