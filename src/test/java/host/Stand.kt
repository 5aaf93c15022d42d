package host

import stubs.backend.BackendStub

/**
 * The backend and box stand-in (stubs/backend) on loopback, one per test JVM, and the settings that point the app
 * at it: the API base URL, the box URL and the two reachability probes (system properties the app reads).
 * Loading it also keeps every connection at loopback (Outside) and gives threads' uncaught exceptions a handler.
 */
object Stand {
    private var server: BackendStub? = null
    private var port = 0

    init {
        // no test reaches beyond loopback (the analytics and Sentry hosts the consent starts included)
        Outside.guard()
        // The Sensors SDK, started on consent, hands a thread's uncaught exception on to the default handler it
        // found at its start, or else exits the JVM (System.exit(10)), ending the whole test run: give it the JVM's
        // own behaviour (print it) to hand on to. (E.g. the Application's async router init of a test that has
        // already ended fails in getPackageInfo.)
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { t, e ->
            System.err.print("Exception in thread \"${t.name}\" ")
            e.printStackTrace()
        }
    }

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
