package host

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.util.Collections
import kotlin.concurrent.thread

/**
 * Keeps the JVM's connections at loopback: every URI for a host other than 127.0.0.1/localhost that a
 * client asks the default ProxySelector about (HttpURLConnection, OkHttp, sockets by host name) is recorded
 * in [tried] and sent to a loopback "proxy" that answers 502 and closes, so the outside host is never
 * contacted (nor looked up: through a proxy the client leaves the name to the proxy).
 */
object Outside {
    val tried: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private var proxy: InetSocketAddress? = null

    fun guard() {
        if (proxy != null) return
        val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        proxy = InetSocketAddress("127.0.0.1", server.localPort)
        thread(isDaemon = true, name = "outside-guard") {
            while (true) {
                val socket = server.accept()
                try {
                    socket.soTimeout = 2000
                    val input = socket.getInputStream()
                    var last = 0
                    // reads up to the end of the request head ("\r\n\r\n")
                    while (last != 0x0d0a0d0a) last = (last shl 8) or (input.read().takeIf { it >= 0 } ?: break)
                    socket.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
                } catch (_: IOException) {
                } finally {
                    socket.close()
                }
            }
        }
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> {
                if (uri.host == "127.0.0.1" || uri.host == "localhost") return listOf(Proxy.NO_PROXY)
                tried += uri.toString()
                return listOf(Proxy(if (uri.scheme == "socket") Proxy.Type.SOCKS else Proxy.Type.HTTP, proxy))
            }

            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
        })
    }
}
