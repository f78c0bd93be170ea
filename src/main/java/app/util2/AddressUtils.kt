/*
 * Resolves "host:port" text to a socket address, parsing it as an https URL only to split the host
 * from the port.
 */
package app.util2

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL

fun resolveSocketAddress(address: String): InetSocketAddress = URL("https://" + address)
    .let {
      InetSocketAddress(
          InetAddress.getByName(it.host),
          it.port
      )
    }
