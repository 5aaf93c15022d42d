package host

import stubs.backend.BackendStub

/**
 * The backend and box stand-in (stubs/backend) on loopback, one per test JVM, and the settings that point the app
 * at it: the API base URL, the box URL and the two reachability probes (system properties the app reads).
 */
object Stand {
    private var server: BackendStub? = null
    private var port = 0

    fun up(): BackendStub = server ?: BackendStub.start(port).also {
        server = it
        port = it.port()
        System.setProperty("jdx.api.url", it.url())
        System.setProperty("jdx.box.url", it.boxUrl())
        System.setProperty("jdx.box.probe.url", it.boxProbeUrl())
        System.setProperty("jdx.internet.probe.url", it.internetProbeUrl())
    }

    /** Stops the stand-in; the settings stay, so every request and probe fails until [up] starts it again. */
    fun down() {
        server?.stop()
        server = null
    }
}
