package com.qualador.jdxzs.phonecheck

import android.os.Build
import android.widget.Toast
import app.baseurl.BaseUrlConfig
import app.check.util.getAppVersionName
import app.check.util.isMainProcess
import app.log.info
import app.net.client.ApiClient
import app.net.config.ConfigFactory
import app.net.config.DefaultHeaders
import app.http.config.HttpConfig
import app.util.ContextHolder
import com.qualador.jdxzs.common.base.BaseApplication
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
        // Router, extras, network and toast are set up only in the main process; the permission
        // tip helper below is set up in every process.
        if (isMainProcess(this)) {
            // Router and extras run on the default pool and are not awaited, so onCreate can
            // return before they finish.
            CoroutineScope(Dispatchers.Default).launch {
                launch { initArouter() }
                launch { initExtras() }
            }
            // Network and toast setup must be finished before onCreate returns
            runBlocking {
                // runBlocking runs both children on the calling thread, one after the other, and
                // returns only when both are done.
                launch {
                    // Assigned before initNetwork, which reads BaseUrlConfig.baseUrl.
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
        PermissionAimTipHelper.init(
            TRSTipShowController(
                RawAimTipAdapter(
                    this,
                    R.style.AimTipDialog
                )
            )
        )
    }

    private fun initNetwork() {
        ApiClient.config2(createNetworkConfig())
        ApiClient.init(this)
    }

    private fun createNetworkConfig(): HttpConfig {
        val headers = HashMap<String, String>()
        headers["Platform"] = "Android"
        headers["OS-Ver"] = Build.VERSION.RELEASE
        headers["App-ID"] = "APP_ID_PLACEHOLDER"
        headers["Version"] = getAppVersionName()

        val url = BaseUrlConfig.baseUrl

        info("http base url = $url")
        // All three timeouts are 30 seconds; HTTP logging and debug are off.
        return ConfigFactory.create(
            baseUrl = url,
            requestHeaders = DefaultHeaders.withDefaults(headers),
            logLevel = HttpLoggingInterceptor.Level.NONE,
            enableDebug = false,
            connectTimeout = 30,
            connectTimeUnit = TimeUnit.SECONDS,
            writeTimeout = 30,
            writeTimeUnit = TimeUnit.SECONDS,
            readTimeout = 30,
            readTimeUnit = TimeUnit.SECONDS
        )
    }

    private fun initExtras() {
    }
}
