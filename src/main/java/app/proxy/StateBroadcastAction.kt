package app.proxy

import app.model2.ConnectionState

/**
 * Wraps one state and message as a function that sends them, by ordinal, to a registered callback.
 */
internal class StateBroadcastAction(private val state: ConnectionState, private val msg: String?) : (IClashServiceCallback) -> Unit {
    fun notifyCallback(registered: IClashServiceCallback) {
        registered.onEvent(state.ordinal, msg)
    }

    override fun invoke(registered: IClashServiceCallback) {
        notifyCallback(registered)
    }
}
