package com.qualador.jdxzs.phonecheck

import android.content.ComponentCallbacks2
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import app.net.client.ApiClient
import com.hjq.toast.ToastUtils
import com.qualador.jdxzs.common.http.BaseApiSwitchActivity
import com.qualador.jdxzs.phone.check.function_check.WiFiCheckActivity
import host.Launch
import host.Stand
import host.WithStand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

/** Job 1: what JdxPhoneCheckApplication sets up when the app starts. */
@RunWith(RobolectricTestRunner::class)
class JdxPhoneCheckApplicationTest : WithStand() {
    companion object {
        @JvmStatic
        @BeforeClass
        fun newProcess() {
            // a new process for this class's Application: the startup and process-lifecycle singletons forget
            // the Applications and activities of the tests before it in this sandbox
            AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
            val owner = ProcessLifecycleOwner.get()
            for ((field, value) in listOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true)) {
                ProcessLifecycleOwner::class.java.getDeclaredField(field).apply { isAccessible = true }.set(owner, value)
            }
        }
    }

    @Test
    fun startSetsUpNetworkToastRouterAndObserver() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(JdxPhoneCheckApplication::class.java, app.javaClass)
        val config = ApiClient.getConfig()
        assertEquals(Stand.up().url(), config.baseApi)
        assertEquals(Stand.up().url(), ApiClient.getRetrofitBuilder().build().baseUrl().toString())
        assertEquals("1.2.2", config.headers["Version"])
        assertEquals("Android", config.headers["Platform"])
        assertEquals("application/json", config.headers["Accept"])
        assertEquals(Toast.LENGTH_LONG, ToastUtils.getToast().duration)

        // the router, initialised off the main thread, opens each table's activity by its path
        val router = Launch.router()
        for ((path, activity) in listOf(
            "/jdxzs_common/api_switch_activity" to BaseApiSwitchActivity::class.java,
            "/jdx_phone_check/splash_activity" to SplashActivity::class.java,
            "/phone_check/wifi_check_activity" to WiFiCheckActivity::class.java
        )) {
            router.build(path).navigation()
            assertEquals(path, activity.name, shadowOf(app).nextStartedActivity?.component?.className)
        }

        // the foreground/background observer is registered; image-cache trims don't fail
        assertTrue((ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).observerCount > 0)
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        app.onLowMemory()

        // started by its startup provider, the process lifecycle reaches STARTED when the splash shows, and the
        // observer hears it
        val heard = mutableListOf<String>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                heard += message
            }
        })
        try {
            Launch.start()
            assertTrue(ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            assertTrue(heard.contains("app move to foreground!"))
        } finally {
            Timber.uprootAll()
            Launch.settle()
        }
    }
}
