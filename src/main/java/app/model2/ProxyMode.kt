package app.model2

// code is the index in entries; it travels as the "proxy_mode" extra.
enum class ProxyMode(val code: Int) {
    VIDEO(0)
}
