/*
 * Tests the in-app web activity under Robolectric by opening it the way the app does: a plain
 * activity asks LegalLinks for the privacy policy, and the intent it started is built into
 * JdxWebActivity. Each test first calls privacyPage for the activity and its bridge view. It then
 * drives the WebView's recorded clients directly: the chrome client for progress, titles,
 * confirm() and the file chooser, and the view client for URL overrides, errors and page finish.
 * The tests check the toolbar, views, loaded URLs, permission requests and the activities started
 * in response.
 */
package com.qualador.pjt.basewebview

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import app.check.util.LegalLinks
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.qualador.jdxzs.common.ui.JdxWebActivity
import com.qualador.navigationbar.PjtToolbar
import com.qualador.pjt.basewebview.jsbridge.BridgeWebView
import host.WithStand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Job 5: the in-app web page, without network (the WebView doesn't load under Robolectric). */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest : WithStand() {
    /** The web page as the app opens it: the privacy link (LegalLinks) from an activity. */
    private fun privacyPage(bundle: android.os.Bundle? = null): Pair<JdxWebActivity, BridgeWebView> {
        // A bare activity stands in as the caller; its shadow records the intent openPrivacyPolicy
        // starts, which is taken back below.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        LegalLinks.INSTANCE.openPrivacyPolicy(from)
        // An optional bundle is merged over the started intent's extras, so a test can replace the
        // page's extras and keep its component. For example, backGoesThroughHistoryThenCloses
        // passes an empty URL this way.
        val intent = shadowOf(from).nextStartedActivity.apply { bundle?.let { putExtras(it) } }
        val web = Robolectric.buildActivity(JdxWebActivity::class.java, intent).setup().get()
        // Runs work posted during setup, such as loading the URL and setting the title, before any
        // test reads that state.
        ShadowLooper.idleMainLooper()
        return web to web.requireViewById(R.id.webview)
    }

    @Test
    fun loadsTheStampedUrlWithCookiesAgentTitleProgressAndBridge() {
        val (web, view) = privacyPage()
        // The loaded URL must be this address with a numeric timeStamp query added, for example
        // "...page/204?timeStamp=123"; Regex.escape keeps the dots and slashes literal.
        val url = "http://content.example/opt-content/platform-rule/page/204"
        val loaded = shadowOf(view).lastLoadedUrl
        assertTrue(loaded, Regex(Regex.escape(url) + "\\?timeStamp=\\d+").matches(loaded))
        // Cookies are read for the unstamped URL, since CookieManager matches by domain and path
        // and ignores the query.
        val cookies = CookieManager.getInstance().getCookie(url)
        assertTrue(cookies, cookies.contains("app_id=APP_ID_PLACEHOLDER") && cookies.contains("access_token="))
        assertTrue(view.settings.userAgentString.endsWith(" appid/APP_ID_PLACEHOLDER appVersion/1.2.2"))
        assertTrue(view.settings.javaScriptEnabled && view.settings.domStorageEnabled)

        val toolbar = web.requireViewById<PjtToolbar>(R.id.web_tool_bar)
        assertEquals("隐私协议", toolbar.title.toString())
        // the toolbar is as high as its content, not the whole page
        assertTrue(toolbar.height in 1 until (toolbar.parent as View).height / 2)
        // A progress value given to the chrome client must reach both the toolbar and the separate
        // ProgressBar.
        val chrome = shadowOf(view).webChromeClient
        chrome.onProgressChanged(view, 40)
        assertEquals(40, toolbar.progress)
        assertEquals(40, web.requireViewById<ProgressBar>(R.id.webview_progress).progress)
        // A received title that is a URL leaves the intent's title in place, while a plain title
        // replaces it.
        chrome.onReceivedTitle(view, "https://content.example/204")
        assertEquals("隐私协议", toolbar.title.toString())
        chrome.onReceivedTitle(view, "隐私政策")
        assertEquals("隐私政策", toolbar.title.toString())

        // a page call queued before the bridge script is answered once the page has finished
        var called: String? = null
        // The handler records the page's data and answers "done"; that answer travels back with
        // the page's callbackId.
        view.registerHandler("share") { data, responder -> called = data; responder.onCallBack("done") }
        val client = shadowOf(view).webViewClient
        // The queue URL is intercepted, so the method returns true, and the view then loads the
        // script that makes the page hand over its queued messages.
        assertTrue(client.shouldOverrideUrlLoading(view, "yy://__QUEUE_MESSAGE__/"))
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(view).lastLoadedUrl)
        // This return URL carries the queue as JSON; the handler runs at once, but its reply for
        // cb_1 is only checked after onPageFinished.
        client.shouldOverrideUrlLoading(view, "yy://return/_fetchQueue/[{\"handlerName\":\"share\",\"data\":\"page\",\"callbackId\":\"cb_1\"}]")
        assertEquals("page", called)
        client.onPageFinished(view, loaded)
        val sent = shadowOf(view).lastLoadedUrl
        assertTrue(sent, sent.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative(") && sent.contains("cb_1"))
    }

    /** A confirm() is answered (declined, as no dialog shows); a pay link with no app to take it and a stray % crash nothing. */
    @Test
    fun confirmPayLinkAndStrayPercent() {
        val (_, view) = privacyPage()
        // Shadow.newInstanceOf builds a JsResult without calling its constructor, so the test can
        // later ask whether it was cancelled.
        val confirm = Shadow.newInstanceOf(JsResult::class.java)
        assertTrue(shadowOf(view).webChromeClient.onJsConfirm(view, "http://content.example/", "sure?", confirm))
        assertTrue(shadowOf(confirm).wasCancelled())
        // With checkActivities(true), starting an intent that no installed activity resolves
        // throws, so the weixin link below must absorb that to return true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val client = shadowOf(view).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"))
        // A "%" that starts no valid escape must neither throw nor be intercepted.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://content.example/100%"))
    }

    @Test
    fun offlineShowsTheErrorViewWhoseRetryReloads() {
        val (web, view) = privacyPage()
        val cm = web.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device count as offline for the error path that follows.
        shadowOf(cm).setActiveNetworkInfo(null)
        val client = shadowOf(view).webViewClient
        // A host-lookup failure on the main frame, reported with a minimal request object.
        client.onReceivedError(view, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("http://content.example/retry")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        })
        // The error view only appears once the page finishes; retry reloads the failed URL, and
        // the next finish brings the WebView back.
        client.onPageFinished(view, "http://content.example/retry")
        assertEquals(View.VISIBLE, web.requireViewById<View>(R.id.view_network).visibility)
        assertEquals(View.GONE, view.visibility)
        web.requireViewById<View>(R.id.tv_network_retry).performClick()
        assertEquals("http://content.example/retry", shadowOf(view).lastLoadedUrl)
        client.onPageFinished(view, "http://content.example/retry")
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(View.GONE, web.requireViewById<View>(R.id.view_network).visibility)
    }

    @Test
    fun backGoesThroughHistoryThenCloses() {
        val (web, view) = privacyPage()
        // While the WebView can go back, back navigates in its history once and the activity stays
        // open.
        shadowOf(view).setCanGoBack(true)
        web.onBackPressed()
        assertEquals(1, shadowOf(view).goBackInvocations)
        assertFalse(web.isFinishing)
        shadowOf(view).setCanGoBack(false)
        web.onBackPressed()
        assertTrue(web.isFinishing)
        // a page without a URL closes at once
        assertTrue(privacyPage(WebActivity.createBundle("", " ")).first.isFinishing)
    }

    @Test
    fun fileChooserPicksAnImageOnceStorageAndCameraAreGrantedOrAnyFile() {
        val (web, view) = privacyPage()
        val answers = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers += it }
        // A minimal FileChooserParams that accepts the single given MIME type.
        fun accepting(type: String) = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(type)
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        val images = accepting("image/*")
        fun pickFromAlbum() {
            assertTrue(shadowOf(view).webChromeClient.onShowFileChooser(view, callback, images))
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            assertEquals(2, list.adapter.count)
            list.performItemClick(null, 1, 1)
            ShadowLooper.idleMainLooper()
        }
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

        // Without permissions, the callback is answered with null so the page's pending chooser is
        // released. Storage and camera permissions are then requested together.
        pickFromAlbum()
        assertEquals(listOf<Array<Uri>?>(null), answers)
        assertEquals(perms.toList(), shadowOf(web).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)

        pickFromAlbum()
        val pick = shadowOf(web).nextStartedActivityForResult
        assertEquals(ImageGridActivity::class.java.name, pick.intent.component!!.className)
        val picked = Intent().putExtra("extra_result_items", arrayListOf(ImageItem("/sdcard/DCIM/a.jpg")))
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        assertEquals(Uri.fromFile(java.io.File("/sdcard/DCIM/a.jpg")), answers.last()!!.single())

        // any file, through the system chooser: a Uri that gives no file path is answered as it is
        assertTrue(shadowOf(view).webChromeClient.onShowFileChooser(view, callback, accepting("*/*")))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        val chooser = shadowOf(web).nextStartedActivityForResult
        assertEquals(45, chooser.requestCode)
        val document = Uri.parse("content://documents.example/document/1")
        // Opening the document throws, so no file path can be read from it, and the callback gets
        // the content Uri unchanged.
        shadowOf(web.contentResolver).registerInputStreamSupplier(document) { throw java.io.FileNotFoundException() }
        shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(document))
        assertEquals(document, answers.last()!!.single())
    }
}
