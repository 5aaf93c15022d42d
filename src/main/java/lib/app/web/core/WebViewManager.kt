package lib.app.web.core

import android.app.Activity
import app.net.client.ApiClient
import com.qualador.pjt.basewebview.jsbridge.BridgeWebView

/**
 * What WebActivity takes from the app: the ids it sends in the user agent and cookies, bridge
 * plugins, a custom loader and a load listener.
 */
class WebViewManager private constructor() {

    var isDebug: Boolean = false
    var appId: String = ""
    var appVersion: String = ""
    var xVersion: String = ""
    var nodeEnv: String = ""
    var loadListener: LoadListener? = null

    /** When set, it loads the page instead of WebActivity, and no bridge plugin is registered. */
    var loader: Loader? = null
    var bridgePlugins: List<BridgePlugin>? = null

    /**
     * Fills the app id and version the network layer sends (headers App-ID and Version) where the
     * app has not set them.
     */
    fun prepare() {
        val headers = ApiClient.getConfig()?.headers ?: return
        if (appId.isEmpty()) appId = headers["App-ID"].orEmpty()
        if (appVersion.isEmpty()) appVersion = headers["Version"].orEmpty()
    }

    interface LoadListener {
        fun onLoadFinished(url: String, startTime: Long, endTime: Long)
    }

    interface Loader {
        fun load()
    }

    interface BridgePlugin {
        fun register(webView: BridgeWebView, activity: Activity)
    }

    companion object {
        val instance: WebViewManager by lazy { WebViewManager() }
    }
}
