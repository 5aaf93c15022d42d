/*
 * Prepares the application process at startup. The context holder is set in every process. Only in
 * the main process, the ARouter route cache and ARouter setup run on a background coroutine, while
 * the network client and toast library are configured on the calling thread before onCreate
 * returns. Route caching runs ahead of initArouter inside one coroutine, and
 * BaseUrlConfig.appContext is set ahead of initNetwork, which builds its config from fixed headers
 * and the saved base URL. The permission tip helper is set up in every process, outside the
 * main-process check.
 */
package com.qualador.jdxzs.phonecheck

import android.os.Build
import android.widget.Toast
import app.baseurl.BaseUrlConfig
import app.check.util.getAppVersionName
import app.check.util.isMainProcess
import app.log.info
import app.net.client.ApiClient
import app.net.config.AliSafePaths
import app.net.config.ConfigFactory
import app.net.config.DefaultHeaders
import app.http.config.HttpConfig
import app.util.ContextHolder
import com.qualador.jdxzs.common.base.BaseApplication
import com.alibaba.android.arouter.routes.`ARouter$$Providers$$phone_check`
import com.alibaba.android.arouter.routes.`ARouter$$Providers$$arouterapi`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$app`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$arouterapi`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$common`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$phone_check`
import com.hjq.toast.ToastUtils
import com.trs.app.aim_tip.PermissionAimTipHelper
import com.trs.app.aim_tip.impl.TRSTipShowController
import com.trs.app.aim_tip.impl.adatper.RawAimTipAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.logging.HttpLoggingInterceptor
import java.util.HashMap
import java.util.concurrent.TimeUnit

class JdxPhoneCheckApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        ContextHolder.init(this)
        if (isMainProcess(this)) {
            // This scope is tied to no lifecycle and runs alongside the runBlocking block below,
            // so the route cache and ARouter setup may still be in progress when onCreate returns.
            CoroutineScope(Dispatchers.Default).launch {
                launch {
                    // Both calls share one coroutine, so the cache write finishes before
                    // initArouter starts and the cached tables are already in place for it.
                    cacheRouteTables()
                    initArouter()
                }
                launch { initExtras() }
            }
            // Network and toast setup must be finished before onCreate returns
            runBlocking {
                // runBlocking runs both children on the calling thread, and neither suspends, so
                // they run one after the other and both finish before the block exits.
                launch {
                    // Assigned before initNetwork, which reads the saved base URL.
                    BaseUrlConfig.appContext = this@JdxPhoneCheckApplication
                    initNetwork()
                }
                launch {
                    ToastUtils.init(this@JdxPhoneCheckApplication)
                    ToastUtils.getToast().apply {
                        duration = Toast.LENGTH_LONG
                    }
                }
            }
        }
        // This runs in every process, unlike the setup above, and the dialogs it shows use the
        // AimTipDialog style.
        PermissionAimTipHelper.init(
            TRSTipShowController(
                RawAimTipAdapter(
                    this,
                    R.style.AimTipDialog
                )
            )
        )
    }

    /**
     * ARouter finds its route tables by scanning the APK's dex files, which fails off a device
     * (under Robolectric). With the tables and this version in its cache it loads them from there.
     */
    private fun cacheRouteTables() {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val routeTables = listOf(
            `ARouter$$Root$$arouterapi`::class.java, `ARouter$$Providers$$arouterapi`::class.java,
            `ARouter$$Root$$app`::class.java, `ARouter$$Root$$common`::class.java,
            `ARouter$$Root$$phone_check`::class.java, `ARouter$$Providers$$phone_check`::class.java
        ).map { it.name }.toSet()
        // commit() writes synchronously, so the entries are stored before this coroutine moves on
        // to initArouter. The set holds class names, so the order of the list above does not
        // matter.
        getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
            .putStringSet("ROUTER_MAP", routeTables)
            .putString("LAST_VERSION_NAME", packageInfo.versionName)
            .putInt("LAST_VERSION_CODE", packageInfo.versionCode)
            .commit()
    }

    private fun initNetwork() {
        ApiClient.Companion.config(createNetworkConfig()).init(this)
    }

    /**
     * Header values come from the platform, the build and the app version. The base URL comes from
     * BaseUrlConfig, which needs appContext assigned first, as onCreate does.
     */
    private fun createNetworkConfig(): HttpConfig {
        val headers = HashMap<String, String>()
        headers["Platform"] = "Android"
        headers["OS-Ver"] = Build.VERSION.RELEASE
        headers["App-ID"] = "APP_ID_PLACEHOLDER"
        headers["Version"] = getAppVersionName()

        val url = BaseUrlConfig.companion.getBaseUrl()

        info("http base url = $url")
        // All three timeouts are 30 seconds; HTTP logging and debug are off.
        // Positional: baseApi, headers, cookie jar, wToken signing, signed paths, log level, then
        // connect, read and write timeouts, log sink.
        return ConfigFactory.Companion.create(
            url,
            DefaultHeaders.Companion().mergeHeaders(headers),
            null,
            false,
            AliSafePaths.Companion().addSafePaths(emptyList()),
            HttpLoggingInterceptor.Level.NONE,
            30,
            TimeUnit.SECONDS,
            30,
            TimeUnit.SECONDS,
            30,
            TimeUnit.SECONDS,
            null
        )
    }

    private fun initExtras() {
    }
}
