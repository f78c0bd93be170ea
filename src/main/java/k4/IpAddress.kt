/*
 * Checks by pattern alone whether a string is an IP literal: IPv4 by one regex, IPv6 by splitting
 * on "::" and counting groups.
 */
package k4

private val ipv4 = Regex("""((25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)\.){3}(25[0-5]|2[0-4]\d|1\d\d|[1-9]?\d)""")
private val ipv6 = Regex("""[0-9a-fA-F:.]+(%[\w.]+)?""")

/**
 * True for an IPv4 or IPv6 literal only (an IPv6 scope such as %wlan0 allowed); never a lookup.
 */
fun String.isValidIp(): Boolean {
    if (ipv4.matches(this)) return true
    // The IPv6 regex only checks the alphabet, so a colon is required to keep dotted non-IPv4 text
    // such as "1.2.3" out.
    if (!contains(':') || !ipv6.matches(this)) return false
    val address = substringBefore('%')
    val halves = address.split("::")
    if (halves.size > 2) return false
    val groups = halves.flatMap { half -> if (half.isEmpty()) emptyList() else half.split(':') }
    val tail = groups.lastOrNull()
    val embedsIpv4 = tail != null && ipv4.matches(tail)
    val hexGroups = if (embedsIpv4) groups.dropLast(1) else groups
    if (hexGroups.any { it.isEmpty() || it.length > 4 || it.any { c -> c == '.' } }) return false
    val count = hexGroups.size + if (embedsIpv4) 2 else 0
    return if (halves.size == 2) count < 8 else count == 8
}
