/*
 * Checks whether a box endpoint and the internet can be reached, and reports the result through
 * LiveData of Result. Each public check first posts loading, then tests the local link. Only when
 * the link is up does it probe a URL on an IO coroutine, posting success only for HTTP 200 and
 * failure with code -1 otherwise. Probe URLs come from system properties, with built-in defaults.
 */
package app.check.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.qualador.jdxzs.common.base.BaseApplication

import e.a.b.c.result.Result

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.net.HttpURLConnection
import java.net.URL
import timber.log.Timber

object NetUtils {
    /**
     * 盒子连接
     */
    @Suppress("IMPLICIT_CAST_TO_ANY")
    fun isBoxConnected(): LiveData<Result<Boolean>> {
        // Each call returns a fresh LiveData, so every caller gets its own loading-then-result
        // sequence; postValue delivers values to observers later, on the main thread.
        return MutableLiveData<Result<Boolean>>().apply {
            postValue(Result.FACTORY.loading())
        }.also { data ->
            if (isWifiConnected()) {
                CoroutineScope(Dispatchers.IO).launch {
                    data.postValue(probeUrlStatus(System.getProperty("jdx.box.probe.url", "http://box.example/request")!!))
                }
            } else {
                Timber.e("WiFi not connected")
                // Without Wi-Fi, no request is made and the failure is posted straight away.
                data.postValue(Result.FACTORY.failure(-1, "网络错误"))
            }
        }.also { data ->
            Timber.d("is box connected: ${data.value}")
        }
    }

    /**
     * 网络连接
     */
    @Suppress("IMPLICIT_CAST_TO_ANY")
    fun isInternetAvailable(): LiveData<Result<Boolean>> {
        return MutableLiveData<Result<Boolean>>().apply {
            postValue(Result.FACTORY.loading())
        }.also { data ->
            if (isNetworkConnected(BaseApplication.context)) {
                CoroutineScope(Dispatchers.IO).launch {
                    data.postValue(probeUrlStatus(System.getProperty("jdx.internet.probe.url", "https://www.vendor.example/")!!))
                }
            } else {
                // Unlike the box check, this failure carries an empty message.
                data.postValue(Result.FACTORY.failure(-1, ""))
            }
        }.also { data ->
            Timber.d("hasInternetConnected: ${data.value}")
        }
    }

    fun isWifiConnected(): Boolean {
        val wifiManager = BaseApplication.context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager?
        return wifiManager?.run {
            // Counts as connected when Wi-Fi is switched on and a connection info object exists.
            isWifiEnabled && connectionInfo != null
        } ?: false
    }

    /**
     * Only a 200 status counts as success. A 204, an unfollowed redirect, a non-HTTP URL or any
     * exception, such as hitting the 5,000 ms connect timeout, becomes failure(-1).
     */
    private fun probeUrlStatus(urlStr: String): Result<Boolean> {
        return try {
            (URL(urlStr).openConnection() as? HttpURLConnection)?.run {
                setRequestProperty("User-Agent", "ConnectionTest")
                setRequestProperty("Connection", "close")
                connectTimeout = 5_000
                connect()
                val code = responseCode
                // Closed once the status is read, so no socket stays open per probe.
                disconnect()
                Timber.d("connection resp code = $code")
                if (code == HttpURLConnection.HTTP_OK) {
                    Result.FACTORY.success(true)
                } else {
                    Result.FACTORY.failure(-1, "", null)
                }
            } ?: run {
                Result.FACTORY.failure(-1, "", null)
            }
        } catch (e: Exception) {
            Timber.w(e, "get response code")
            Result.FACTORY.failure(-1, "", null)
        }
    }

    /**
     * 网络在连接状态
     *
     * @param context 上下文
     */
    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 23, the active network's capabilities are checked for INTERNET, which reports
        // the capability rather than proven reachability. Older versions use
        // NetworkInfo.isConnected instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检测网络链接
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo?.isConnected ?: false
        }
    }
}
