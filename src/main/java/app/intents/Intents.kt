package app.intents

/**
 * The app's service and broadcast actions, in one place.
 */
object Intents {
    private const val PREFIX = "com.dorvetor.unblock.video.action."

    // The action the proxy service is started with
    const val ACTION_SERVICE = PREFIX + "SERVICE"

    // State broadcasts of the service: connecting, connected, stopped, service recreated
    const val ACTION_START = PREFIX + "START"
    const val ACTION_UPDATE = PREFIX + "UPDATE"
    const val ACTION_CLOSE = PREFIX + "CLOSE"
    const val ACTION_STATUS = PREFIX + "STATUS"

    // Commands the running service listens for
    const val ACTION_STOP = PREFIX + "STOP"
    const val ACTION_RELOAD = PREFIX + "RELOAD"
    const val ACTION_DISCONNECT = PREFIX + "DISCONNECT"
}
