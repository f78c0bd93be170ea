package app.model2

/**
 * The saved profile: name holds the core's config, the lists the apps kept out of or let into
 * the tunnel.
 */
data class ProfileModel(
    val name: String,
    val blackList: String?,
    val whiteList: String?,
)
