package app.model2

// Ordinals go to the page and across the binder: keep the order.
enum class ConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECT
}
