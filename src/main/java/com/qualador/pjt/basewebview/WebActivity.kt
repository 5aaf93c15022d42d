package com.qualador.pjt.basewebview

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.qualador.navigationbar.PjtToolbar
import com.qualador.pjt.basewebview.jsbridge.BridgeWebView
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.UriUtils
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import app.screen.DisplayUtils
import lib.app.web.core.WebMenuItem
import lib.app.web.core.WebViewManager
import lib.app.web.core.bridge.BridgeCallback
import lib.app.web.core.bridge.BridgeUtil
import java.io.File
import java.net.URLDecoder
import java.util.ArrayList
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 加载网页的通用Activity
 */
open class WebActivity : AppCompatActivity() {
    /**
     * Resolved by findViewById on every read, so it only works after setContentView in onCreate;
     * onDestroy and MenuItemClickListener look the view up by id themselves instead of using this
     * getter.
     */
    protected open val webView: BridgeWebView
        get() = findViewById(R.id.webview)

    /** 显示的URL */
    private var webUrl: String? = null

    /** 存储cookie的URL，默认等于webUrl */
    private var cookieUrl: String? = null
    /**
     * Intent title, defaulting to "" in onCreate. updateToolbar applies it as the activity title
     * when the toolbar is shown, while page titles go to the PjtToolbar title.
     */
    private var pageTitle: String? = null
    /**
     * One lazily created builder is reused; each showChooserDialog call sets its items and cancel
     * listener again before showing it.
     */
    protected val alertDialogBuilder: AlertDialog.Builder by lazy { AlertDialog.Builder(this@WebActivity) }
    /**
     * 默认支持返回
     */
    protected val canGoBack by lazy { intent.getBooleanExtra(WEB_CAN_BACK_PRESSED_KEY, true) }

    /**
     * 是否强制显示Title，默认为false
     */
    private val isForceTitle by lazy { intent.getBooleanExtra(WEB_FORCE_TITLE, false) }


    /**
     * Single-Uri upload callback; it is answered with null or a file Uri, and cleared, in
     * onActivityResult and the dialog cancel listener.
     */
    private var filePathCallback: ValueCallback<Uri>? = null
    /**
     * Stored by onShowFileChooser for the current upload request. Every path that ends the chooser
     * answers it, with null when nothing was picked.
     */
    private var filePathCallbacks: ValueCallback<Array<Uri>>? = null
    /**
     * Recomputed by updateToolbar from the hasTitle query parameter of webUrl; a missing parameter
     * counts as true.
     */
    private var hasTitle = false
    /**
     * Set right after loadUrl in initWebView and reported with the finish time on the first
     * successful page finish; it stays 0 when a loader takes over loading.
     */
    private var loadStartTime: Long = 0
    /**
     * Guards the load report so only the first page finish that is not a network error reports.
     */
    private var reported = false
    /**
     * Text and icon colour for always-shown menu items; when null, onCreateOptionsMenu falls back
     * to black.
     */
    private var menuTextColor: Int? = null
    // 微信支付跳转后加载的地址
    var extraUrl: String? = null
        /**
         * Read after the payment intent is launched; when set, the WebView navigates to it at
         * once.
         */
        private set
    // 自定义导航栏的处理
    var navigationHandler: BridgeCallback? = null
        /**
         * When non-null, a toolbar navigation click calls it with null instead of finishing the
         * activity.
         */
        private set
    // 是否有网络请求错误
    private var networkError: Boolean = false
    // 菜单项列表
    private var menuItems: List<WebMenuItem> = emptyList()

    /**
     * Hook for subclasses to supply a menu icon for the given icon name, drawn in the given
     * colour; the default null leaves menu items without an icon.
     */
    open fun getMenuIcon(icon: String, color: Int): Drawable? {
        return null
    }

    /**
     * WebViewClient主要帮助WebView处理各种通知、请求事件
     */
    private val webViewClient = object : WebViewClient() {
        // Shows the toolbar's progress bar. When the toolbar is gone, the standalone progress bar
        // is shown instead, and on Lollipop and later it is given a top margin in a posted task.
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            findViewById<PjtToolbar>(R.id.web_tool_bar).showProgressBar()
            if (findViewById<PjtToolbar>(R.id.web_tool_bar).visibility == View.GONE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    findViewById<ProgressBar>(R.id.webview_progress).post {
                        val layoutParams =
                            findViewById<ProgressBar>(R.id.webview_progress).layoutParams as RelativeLayout.LayoutParams
                        // Offsets the standalone bar down by the status bar height, so it starts
                        // below the status bar area.
                        layoutParams.setMargins(0, DisplayUtils.getStatusBarHeight(this@WebActivity), 0, 0)
                        findViewById<ProgressBar>(R.id.webview_progress).layoutParams = layoutParams
                    }
                }
                findViewById<ProgressBar>(R.id.webview_progress).visibility = View.VISIBLE
            }
        }

        // Hides both progress bars, then branches on networkError, which onReceivedError may have
        // set during this load.
        override fun onPageFinished(view: WebView?, url: String?) {
            findViewById<PjtToolbar>(R.id.web_tool_bar).hideProgressBar()
            findViewById<ProgressBar>(R.id.webview_progress).visibility = View.GONE
            // 网络请求资源错误，显示自定义错误界面，并设置重试按钮点击重新加载
            if (networkError) {
                supportActionBar?.hide()
                findViewById<ImageView>(R.id.iv_network_back).setOnClickListener {
                    finish()
                }
                // Swaps the WebView for the error view. Retry reloads the URL that just finished,
                // and the back image finishes the activity.
                webView.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.view_network).visibility = View.VISIBLE

                //加载失败重试
                findViewById<TextView>(R.id.tv_network_retry)
                    .setOnClickListener {
                        webView.loadUrl(url ?: "")
                    }
                // Cleared here, so the finish after a retry takes the normal branch unless
                // onReceivedError sets the flag again.
                networkError = false
            } else {
                webView.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.view_network).visibility = View.GONE
                // Runs on each successful finish, but it reads webUrl, so toolbar visibility
                // always follows the initial URL's hasTitle parameter, not the current page.
                updateToolbar()
                
                if (view?.title?.startsWith("http")?:false||isForceTitle) {
                    //标题为网址或强制使用传入的标题时,不更新toolbar标题
                } else {
                    val pageTitle = (view?.title) ?: ""
                    findViewById<PjtToolbar>(R.id.web_tool_bar).title = pageTitle
                }
                //注入WebViewJavascriptBridge.js
                BridgeUtil.loadLocalJs(view, "WebViewJavascriptBridge.js")

                // The cast holds because this client is only set on webView in initWebView.
                // Startup messages queued before the bridge script loaded are dispatched once,
                // then the list is set to null so a later finish does not send them again.
                val bridgeWebView = view as BridgeWebView
                if (bridgeWebView.getStartupMessage() != null) {
                    for (m in bridgeWebView.getStartupMessage()) {
                        bridgeWebView.dispatchMessage(m)
                    }
                    bridgeWebView.setStartupMessage(null)
                }

                //首次加载完成后上报URL和加载起止时间
                if (!reported) {
                    // Set before the listener lookup, so when no listener is registered the report
                    // is skipped for good rather than retried on the next finish.
                    reported = true
                    val loadListener = WebViewManager.instance.loadListener ?: return
                    loadListener.onLoadFinished(webUrl.toString(), loadStartTime,
                        System.currentTimeMillis())
                }
            }
        }

        // Fires for failed subresources as well as the main page. Only a failed connectivity check
        // marks the load as a network error.
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            try {
                //网络错误,当没有网络时显示错误的界面
                if (!NetworkUtils.isConnected()) {
                    // networkError is only set when NetworkUtils.isConnected() returns false. Any other
                    // resource error leaves the normal finish path, and exceptions from the check
                    // are swallowed.
                    networkError = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.onReceivedError(view, request, error)
        }

        /**
         * 证书错误时取消加载
         */
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // Cancelling refuses the certificate, so the page load stops instead of continuing.
            handler?.cancel()
        }

        /**
         * 拦截JsBridge消息、微信支付和签约完成的地址
         */
        override fun shouldOverrideUrlLoading(view: WebView?, overrideUrl: String?): Boolean {
            // The decoded URL is used for the bridge prefix checks and the final super call. The
            // raw overrideUrl is used for the payment and sign-bound checks and for the intent.
            var url: String
            try {
                url = URLDecoder.decode(overrideUrl, "UTF-8")
            } catch (e: Exception) {
                // An unknown charset, or a % not followed by two hex digits
                e.printStackTrace()
                url = ""
            }

            if (url.startsWith("yy://return/")) {
                webView.handleReturnData(url)
                return true
            } else if (url.startsWith("yy://")) {
                webView.flushMessageQueue()
                return true
            } else if (overrideUrl != null && overrideUrl.startsWith("weixin://wap/pay?")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(overrideUrl)
                // Without the payment app no activity takes the intent.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                val extra = extraUrl
                if (extra == null || view == null) {
                    return true
                }
                // 如果已经设置过extraUrl，则立即回退到该地址
                view.loadUrl(extra)
                return true
            } else if (overrideUrl != null && overrideUrl.contains("/JidaxiaMerchants/signBound")) {
                this@WebActivity.finish()
                return true
            }
            // A decode failure reaches here with url "", since "" matches no prefix above.
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onLoadResource(view: WebView, url: String) {
        }

    }

    private val webChromeClient = object : WebChromeClient() {
        /**
         * 处理 JavaScript 对话框， “警报”， “提示”和 “确认”
         */
        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            // The message is shown as a short toast; the return value comes from the base class.
            Toast.makeText(this@WebActivity, message, Toast.LENGTH_SHORT).show()
            return super.onJsAlert(view, url, message, result)
        }

        override fun onJsConfirm(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            // The confirm is reported as handled without showing any dialog, so it is answered
            // as declined and the page's script goes on.
            result?.cancel()
            return true
        }

        override fun onJsPrompt(
            view: WebView?,
            url: String?,
            message: String?,
            defaultValue: String?,
            result: JsPromptResult?
        ): Boolean {
            // Prompts get the base class's default handling.
            return super.onJsPrompt(view, url, message, defaultValue, result)
        }

        /**
         * 获取加载进度，设置给工具条和页面的进度条
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // The same 0–100 value drives both the toolbar bar and the standalone bar, whichever
            // is visible.
            findViewById<PjtToolbar>(R.id.web_tool_bar).progress = newProgress
            findViewById<ProgressBar>(R.id.webview_progress).progress = newProgress
        }

        /**
         * 接收WebView页面的标题
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            if (!isForceTitle) {
                val receivedTitle = title ?: ""
                if (receivedTitle.startsWith("http://") || receivedTitle.startsWith("https://")) {
                    //标题为网址时,不更新toolbar标题
                } else {
                    findViewById<PjtToolbar>(R.id.web_tool_bar).title = receivedTitle
                }
            }
        }

        override fun onRequestFocus(view: WebView?) {
            super.onRequestFocus(view)
        }

        //上传文件
        override fun onShowFileChooser(
            webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Stored before the dialog opens, so the cancel listener or onActivityResult can
            // answer it. If showing the dialog throws, it is answered with null at once.
            filePathCallbacks = filePathCallback
            try {
                val openImage = fileChooserParams?.acceptTypes?.contains("image/*")
                showChooserDialog(openImage ?: false)
            } catch (e: Exception) {
                Toast.makeText(this@WebActivity, "选择文件失败", Toast.LENGTH_SHORT).show()
                filePathCallbacks?.onReceiveValue(null)
            }

            return true
        }

    }

    /**
     * Intent extra keys read by onCreate and the lazy fields; createBundle writes all of them.
     */
    companion object {

        /**
         * 显示的URL
         */
        const val WEB_URL_KEY = "WEB_URL_KEY"

        /**
         * 存储cookie的URL，默认为显示的URL
         */
        const val WEB_COOKIE_URL_KEY = "WEB_COOKIE_URL_KEY"

        /**
         * WEB页面标题
         */
        const val WEB_TITLE_KEY = "WEB_TITLE_KEY"

        /**
         * WEB页面新旧标识
         */
        const val WEB_NEW_KEY = "WEB_NEW_KEY"

        /**
         * 是否强制设置标题，默认false
         */
        const val WEB_FORCE_TITLE = "WEB_FORCE_TITLE"

        /**
         * 是否允许返回，默认true
         */
        const val WEB_CAN_BACK_PRESSED_KEY = "WEB_CAN_BACK_PRESSED_KEY"

        /**
         * 是否显示工具条，默认true
         */
        const val WEB_SHOW_TOOLBAR = "WEB_SHOW_TOOLBAR"

        /**
         * 将自身用到的参数封装成一个Bundle对象返回，减少使用的复杂度
         *
         * @param title           WEB界面标题
         * @param webUrl          加载的url地址
         * @param canGoBackPressed 是否允许返回； 默认true
         * @param webNew          新旧界面标识
         * @param forceTitle      是否强制使用传入的标题; 默认false
         * @param cookieUrl       存储cookie的url地址
         * @param showToolbar     是否显示工具条; 默认true
         */
        @JvmOverloads
        fun createBundle(
            title: String,
            webUrl: String,
            canGoBackPressed: Boolean = true,
            webNew: String = "false",
            forceTitle: Boolean = false,
            cookieUrl: String? = null,
            showToolbar: Boolean = true
        ): Bundle {
            // A null cookieUrl is stored as null, which onCreate treats like empty and replaces
            // with webUrl. webNew is a String flag, "false" by default.
            val bundle = Bundle()
            bundle.putString(WEB_TITLE_KEY, title)
            bundle.putString(WEB_URL_KEY, webUrl)
            bundle.putString(WEB_COOKIE_URL_KEY, cookieUrl)
            bundle.putString(WEB_NEW_KEY, webNew)
            bundle.putBoolean(WEB_FORCE_TITLE, forceTitle)
            bundle.putBoolean(WEB_CAN_BACK_PRESSED_KEY, canGoBackPressed)
            bundle.putBoolean(WEB_SHOW_TOOLBAR, showToolbar)
            return bundle
        }
    }

    /**
     * Order matters: settings and clients first, then the user agent, then cookies for cookieUrl,
     * then the load, so the first request carries the cookies. cookieUrl!! holds because onCreate
     * finishes before this call when webUrl is blank, and cookieUrl falls back to webUrl.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents follows the manager's isDebug flag.
            WebView.setWebContentsDebuggingEnabled(WebViewManager.instance.isDebug)
        }
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.domStorageEnabled = true

        webView.setWebChromeClient(webChromeClient)
        webView.setWebViewClient(webViewClient)

        val userAgent = webView.settings.userAgentString
        // Appends app identity to the default agent, for example "<default UA> appid/A1
        // appVersion/2" when appId is "A1" and appVersion is "2".
        webView.settings.userAgentString =
            userAgent + " appid/" + WebViewManager.instance.appId + " appVersion/" + WebViewManager.instance.appVersion

        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            //Android 5.0版本之后通过设置网页内容模式，允许WebView同时加载安全的https和不安全的http内容
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        val accessToken = ""
        val merchantId = ""

        //设置Cookie
        syncCookies(cookieUrl!!, accessToken, merchantId)

        // With a loader set, the loader does the loading: bridge plugins are not registered here
        // and loadStartTime stays 0.
        if (WebViewManager.instance.loader == null) {
            if (!WebViewManager.instance.bridgePlugins.isNullOrEmpty()) {
                for (plugin in WebViewManager.instance.bridgePlugins!!) {
                    plugin.register(webView, this)
                }
            }
            webView.loadUrl(webUrl ?: "")
            loadStartTime = System.currentTimeMillis()
        } else {
            WebViewManager.instance.loader!!.load()
        }
    }

    /**
     * Clears all cookies, then writes most values twice for url: once with the shared domain and
     * path "/", once host-only. Merchant-Id is written host-only. Before Lollipop
     * CookieSyncManager persists the changes; later versions use flush.
     */
    private fun syncCookies(url: String, token: String, merchantId: String) {
        val cookieManager = CookieManager.getInstance()
        val cookieAccessToken = buildCookie("access_token", token, ".company.example")
        val cookieAccessTokenHostOnly = buildCookie("access_token", token, "")
        val cookieAppId = buildCookie("app_id", WebViewManager.instance.appId, ".company.example")
        val cookieAppIdHostOnly = buildCookie("app_id", WebViewManager.instance.appId, "")
        val cookieVersion = buildCookie("x-version", WebViewManager.instance.xVersion, ".company.example")
        val cookieVersionHostOnly = buildCookie("x-version", WebViewManager.instance.xVersion, "")
        val cookieNodeEnv = buildCookie("node-env", WebViewManager.instance.nodeEnv, ".company.example")
        val cookieNodeEnvHostOnly = buildCookie("node-env", WebViewManager.instance.nodeEnv, "")
        val cookieMerchantId = buildCookie("Merchant-Id", merchantId, "")
        // CookieSyncManager.createInstance must run before getInstance().sync() at the end of this
        // branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie()
            CookieSyncManager.createInstance(this)

            cookieManager.setCookie(url, cookieAccessTokenHostOnly)
            cookieManager.setCookie(url, cookieAccessToken)

            cookieManager.setCookie(url, cookieAppIdHostOnly)
            cookieManager.setCookie(url, cookieAppId)

            cookieManager.setCookie(url, cookieVersionHostOnly)
            cookieManager.setCookie(url, cookieVersion)

            cookieManager.setCookie(url, cookieNodeEnv)
            cookieManager.setCookie(url, cookieNodeEnvHostOnly)

            cookieManager.setCookie(url, cookieMerchantId)

            CookieSyncManager.getInstance().sync()
        } else {
            cookieManager.removeAllCookies { }
            cookieManager.acceptCookie()

            cookieManager.setCookie(url, cookieAccessTokenHostOnly)
            cookieManager.setCookie(url, cookieAccessToken)

            cookieManager.setCookie(url, cookieAppIdHostOnly)
            cookieManager.setCookie(url, cookieAppId)

            cookieManager.setCookie(url, cookieVersionHostOnly)
            cookieManager.setCookie(url, cookieVersion)

            cookieManager.setCookie(url, cookieNodeEnv)
            cookieManager.setCookie(url, cookieNodeEnvHostOnly)

            cookieManager.setCookie(url, cookieMerchantId)

            cookieManager.flush()
        }
    }

    /**
     * 构建cookie字符串
     *
     * @param cookieName  Cookie名
     * @param cookieValue 对应的值
     * @param domain      作用域,为空时不设置domain和path
     *
     * @return 拼接而成的cookie字符串
     */
    private fun buildCookie(cookieName: String, cookieValue: String, domain: String): String {
        // An empty domain gives a host-only cookie, for example ("app_id", "a1", "") →
        // "app_id=a1". A non-empty domain d gives "app_id=a1; domain=d; path=/".
        return if (TextUtils.isEmpty(domain)) {
            "$cookieName=$cookieValue"
        } else {
            "$cookieName=$cookieValue; domain=$domain; path=/"
        }
    }

    /**
     * Overridable so subclasses can return a different Toolbar; the default is the one inside the
     * PjtToolbar.
     */
    protected open fun getToolbar(): Toolbar {
        return findViewById<PjtToolbar>(R.id.web_tool_bar).getToolbar()
    }

    /**
     * 更新ToolBar是否显示
     */
    private fun updateToolbar() {
        // The intent flag and the URL parameter must both allow the toolbar, or the action bar is
        // hidden.
        val showToolBar = intent.getBooleanExtra(WEB_SHOW_TOOLBAR, true)
        try {
            val uri = Uri.parse(webUrl)
            hasTitle = uri.getBooleanQueryParameter("hasTitle", true)
        } catch (e: Exception) {
            hasTitle = true
        }

        if (hasTitle && showToolBar) {
            supportActionBar?.show()
            title = pageTitle
        } else {
            supportActionBar?.hide()
        }

    }

    private fun showChooserDialog(showOpenImage: Boolean) {
        val selectItems: Array<String>
        // Positions 0 and 1 are always camera and album; position 2, the file picker, exists only
        // when the page did not ask for images only.
        if (showOpenImage) {
            selectItems = arrayOf("拍照", "相册")
        } else {
            selectItems = arrayOf("拍照", "相册", "文件选择")
        }
        alertDialogBuilder.setItems(selectItems
        ) { dialog, pos ->
            if (pos == 0) {
                // Camera and album both open the image picker; only the camera choice sets the
                // "TAKE" extra to true.
                photoPickOrTakeWrapper(1, true, true)
            } else if (pos == 1) {
                photoPickOrTakeWrapper(1, false)
            } else if (pos == 2) {
                val fileChooseIntent = Intent(Intent.ACTION_GET_CONTENT)
                fileChooseIntent.addCategory(Intent.CATEGORY_OPENABLE)
                fileChooseIntent.type = "*/*"
                // Request code 45 routes the picked content to the first branch of
                // onActivityResult.
                startActivityForResult(Intent.createChooser(fileChooseIntent, "File Chooser"), 45)
            }
        }
        // Dismissing the dialog answers both callbacks with null and clears them, so the next file
        // input can open a chooser again.
        alertDialogBuilder.setOnCancelListener { dialog ->
            if (filePathCallback != null)
                filePathCallback!!.onReceiveValue(null)
            if (filePathCallbacks != null)
                filePathCallbacks!!.onReceiveValue(null)
            filePathCallback = null
            filePathCallbacks = null
        }
        alertDialogBuilder.show()
    }

    /**
     * Request 45 handles the system file picker, request 3 handles the image picker, and any other
     * code goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var result: Uri?
        val sdkInt = Build.VERSION.SDK_INT
        // Request 45 comes from the file chooser. The content Uri is turned into a path (through
        // UriUtils on KitKat and later) and passed on as a file Uri.
        if (requestCode == 45) {
            if (filePathCallback != null) {
                // Null when the user cancelled or no intent came back; the callback is then
                // answered with null.
                result = if (data == null || resultCode != Activity.RESULT_OK)
                    null
                else
                    data.data
                if (result != null) {
                    val imagePath =
                        if (sdkInt >= Build.VERSION_CODES.KITKAT)
                            // On KitKat and later, UriUtils resolves content Uris to a File;
                            // earlier versions use the Uri's own path.
                            UriUtils.uri2File(result)?.path
                        else
                            result.path
                    // A Uri that gives no file path is answered as it is.
                    val uri = imagePath?.let { Uri.fromFile(File(it)) } ?: result
                    filePathCallback!!.onReceiveValue(uri)
                } else {
                    filePathCallback!!.onReceiveValue(null)
                }

            }
            // Same resolution as above, but the multi-Uri callback receives a one-element array.
            if (filePathCallbacks != null) {
                result = if (data == null || resultCode != Activity.RESULT_OK)
                    null
                else
                    data.data
                if (result != null) {
                    val imagePath =
                        if (sdkInt >= Build.VERSION_CODES.KITKAT)
                            UriUtils.uri2File(result)?.path
                        else
                            result.path
                    // A Uri that gives no file path is answered as it is.
                    val uri = imagePath?.let { Uri.fromFile(File(it)) } ?: result

                    if (filePathCallbacks != null) {
                        filePathCallbacks!!.onReceiveValue(arrayOf(uri))
                    }
                } else {
                    filePathCallbacks!!.onReceiveValue(null)
                }

            }
            // Both callbacks are cleared after answering, so a later result for code 45 does not
            // answer an old request.
            filePathCallback = null
            filePathCallbacks = null
        } else if (requestCode == 3) {
            // No intent from the picker, as when the user backs out, ends the request with null.
            if (data == null) {
                filePathCallback?.onReceiveValue(null)
                filePathCallbacks?.onReceiveValue(null)
                return
            }
            // The picker returns its selection under "extra_result_items"; a missing extra is
            // treated as an empty list.
            val images = (data.getSerializableExtra("extra_result_items")
                ?: ArrayList<ImageItem>()) as ArrayList<ImageItem>
            result =
                if (!images.isEmpty()) {
                    // Only the first selected image is used, which matches the maxChooseCount of 1
                    // passed by the chooser dialog.
                    Uri.fromFile(File(images[0].path))
                } else {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallbacks?.onReceiveValue(null)
                    null
                }
            filePathCallback?.onReceiveValue(result!!)
            // takeIf skips the array callback when the list was empty, since it has already been
            // answered with null above.
            filePathCallbacks?.takeIf { result != null }?.onReceiveValue(arrayOf(result!!))
            filePathCallback = null
            filePathCallbacks = null
        } else {

            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * When back is disabled by the intent, the press is ignored. Otherwise WebView history is used
     * first, and the activity finishes only once there is no page to go back to.
     */
    override fun onBackPressed() {
        if (!canGoBack) {
            //如果不支持返回,则不处理
            return
        }
        if (webView.canGoBack()) {
            webView.goBack() //返回上一页面
        } else {
            super.onBackPressed()
        }
    }

    /**
     * setContentView must come before any findViewById, and WebViewManager.prepare before
     * initWebView reads the manager's fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_web_lib)
        setSupportActionBar(findViewById<PjtToolbar>(R.id.web_tool_bar).getToolbar())

        // Prepares the manager before initWebView reads its fields.
        WebViewManager.instance.prepare()

        webUrl = intent.getStringExtra(WEB_URL_KEY)
        val cookieUrlValue = intent.getStringExtra(WEB_COOKIE_URL_KEY)
        // A missing or empty cookie URL falls back to webUrl before the timeStamp is appended, so
        // cookies are set for the URL without the timeStamp parameter.
        cookieUrl = if (!cookieUrlValue.isNullOrEmpty()) {
            cookieUrlValue
        } else {
            webUrl
        }
        pageTitle = intent.getStringExtra(WEB_TITLE_KEY) ?: ""

        intent.getStringExtra(WEB_NEW_KEY)

        //配置过滤webUrl
        if (webUrl == null || webUrl!!.isBlank()) {
            // A missing or blank URL closes the activity before initWebView runs.
            finish()
            return
        }
        val uri = Uri.parse(webUrl)
        webUrl += if (uri.query == null) "?timeStamp=" + System.currentTimeMillis() else "&timeStamp=" + System.currentTimeMillis()
        updateToolbar()

        // The navigation click either delegates to navigationHandler or finishes the activity.
        findViewById<PjtToolbar>(R.id.web_tool_bar).setNavigationOnClickListener {
            if (navigationHandler != null) {
                navigationHandler?.onCallBack(null)
            } else {
                finish()
            }
        }

        initWebView()
    }

    /**
     * Each WebMenuItem becomes one menu entry. Always-shown items are coloured with menuTextColor
     * (black when null), and overflow items stay black.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuItems.forEach { item ->
            val showMode = if (item.isShowAlways)
                MenuItem.SHOW_AS_ACTION_ALWAYS
            else
                MenuItem.SHOW_AS_ACTION_NEVER

            val spannableString = SpannableString(item.title)
            // Falls back to black when menuTextColor is null.
            val barColor = menuTextColor ?: Color.BLACK

            val textColor =
                if (item.isShowAlways)
                    barColor
                else
                    Color.BLACK

            // The icon colour matches the text colour, so subclasses can draw icons to match the
            // bar.
            val iconDrawable = getMenuIcon(item.icon, textColor)


            if (item.isShowAlways)
                spannableString.setSpan(
                    ForegroundColorSpan(
                        barColor
                    ), 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

            // Each click is handled by a MenuItemClickListener bound to its WebMenuItem.
            menu.add(spannableString)
                .setShowAsActionFlags(showMode)
                .setIcon(iconDrawable)
                .setOnMenuItemClickListener(MenuItemClickListener(item, this, menu))
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Loads about:blank first to stop the page, then destroys the view. When built-in zoom
     * controls are on, the view is hidden and destruction is delayed by the zoom controls timeout,
     * so any visible controls have timed out first.
     */
    override fun onDestroy() {
        try {
            findViewById<BridgeWebView>(R.id.webview)?.let { view ->
                view.loadUrl("about:blank")
                if (view.settings != null) {
                    if (view.settings?.builtInZoomControls == true) {
                        webView.settings.builtInZoomControls = true
                        view.visibility = View.GONE
                        // The delayed task looks the view up again by id when it runs.
                        webView.postDelayed(
                            { findViewById<BridgeWebView>(R.id.webview).destroy() },
                            ViewConfiguration.getZoomControlsTimeout()
                        )
                    } else {
                        findViewById<BridgeWebView>(R.id.webview)?.destroy()
                    }
                } else {
                    findViewById<BridgeWebView>(R.id.webview)?.destroy()
                }
            }
            webUrl = null

            filePathCallback = null
            filePathCallbacks = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reset after the WebView teardown, before the superclass's onDestroy.
        loadStartTime = 0L
        super.onDestroy()
    }
    
    /**
     * Passes the WebView and the bound WebMenuItem to the item's onClick; returning true marks the
     * click as consumed.
     */
    private class MenuItemClickListener(private val menuItem: WebMenuItem, private val activity: WebActivity, private val menu: Menu) :MenuItem.OnMenuItemClickListener{
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            menuItem.onClick.invoke(activity.findViewById<BridgeWebView>(R.id.webview),menuItem)
            return true
        }
    }

    /**
     * 选择图片
     *
     * @param maxChooseCount
     * @param isTake：是否选择拍照
     * @param isOnlyCamera：单选拍照
     */
    @AfterPermissionGranted(4)
    private fun photoPickOrTakeWrapper(maxChooseCount: Int, isTake: Boolean, isOnlyCamera: Boolean = false) {
        // With both permissions granted, the image picker starts under request 3, and
        // onActivityResult receives its result.
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            val intent = Intent(this@WebActivity, ImageGridActivity::class.java)
            // "TAKE" carries isOnlyCamera, so only the camera choice from the dialog sets it to
            // true.
            intent.putExtra("TAKE", isOnlyCamera)
            startActivityForResult(intent, 3)
        } else {
            // Requests the permissions with request code 4, the same code as the
            // @AfterPermissionGranted annotation on this method.
            EasyPermissions.requestPermissions(
                this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", 4, *perms
            )
            // Without permission the pending upload is answered with null at once, so the page's
            // file request ends empty.
            this.filePathCallback?.onReceiveValue(null)
            filePathCallbacks?.onReceiveValue(null)
        }
    }
}
