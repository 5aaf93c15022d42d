package host

import app.baseurl.BaseApiType
import app.baseurl.BaseUrlConfig
import stubs.backend.BackendStub

/**
 * The backend and box stand-in (stubs/backend) on loopback, one per test JVM, and the settings that point the app
 * at it: the API base URL, the box URL and the two reachability probes (system properties the app reads).
 * Loading it also keeps every connection at loopback (Outside) and gives threads' uncaught exceptions a handler.
 */
object Stand {
    private var server: BackendStub? = null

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

    /**
     * A test JVM holds a Robolectric sandbox per configuration, each with its own copy of this object: one server
     * runs at a time (the one started last), always on the same port, so the settings that the app reads once
     * (BaseUrlConfig's product URL) stay right in every sandbox.
     */
    fun up(): BackendStub = server?.takeIf { System.getProperties()["jdx.stand"] === it } ?: run {
        down()
        BackendStub.start(Integer.getInteger("jdx.stand.port", 0)).also {
            server = it
            System.getProperties()["jdx.stand"] = it
            System.setProperty("jdx.stand.port", it.port().toString())
            System.setProperty("jdx.api.url", it.url())
            System.setProperty("jdx.box.url", it.boxUrl())
            System.setProperty("jdx.box.probe.url", it.boxProbeUrl())
            System.setProperty("jdx.internet.probe.url", it.internetProbeUrl())
            BaseUrlConfig.baseUrls[BaseApiType.BASE_API_PRODUCT.getApiCode()] = it.url()
        }
    }

    /** Stops the stand-in; the settings stay, so every request and probe fails until [up] starts it again. */
    fun down() {
        System.getProperties().remove("jdx.stand")?.let { it.javaClass.getMethod("stop").invoke(it) }
        server = null
    }
}
