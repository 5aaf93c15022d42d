/*
 * Starts SplashActivity from the launcher intent, follows the consent dialog to the main screen,
 * and checks which hidden app codes land in PhoneCheckInfoRepository's cache. The source of the
 * codes is chosen by the box flag, Stand.up or Stand.down, and the active network's internet
 * capability: the box, the backend, or the defaults, which are an empty list. fresh and settle
 * reset the box flag, the launch state and the record of outside requests around each test.
 */
package com.qualador.jdxzs.phonecheck

import android.content.Intent
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import android.net.NetworkCapabilities
import app.check.mapping.PhoneCheckInfoRepository
import app.net.client.ApiClient
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.qualador.jdxzs.common.resp.HiddenAppCodesResp
import com.qualador.jdxzs.common.ui.JdxWebActivity
import com.qualador.pjt.basewebview.WebActivity
import host.Launch
import host.Outside
import host.Stand
import host.WithStand
import kotlinx.coroutines.runBlocking
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Job 2: the splash's consent and hidden codes, from the launcher intent to the main screen. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : WithStand() {
    /**
     * Read through a getter, so every use takes the repository's current instance.
     */
    private val repository get() = PhoneCheckInfoRepository.instance

    @Before
    fun fresh() {
        Stand.up().setBoxRunning(true)
        Launch.fresh()
        Outside.tried.clear()
    }

    @After
    fun settle() {
        Launch.settle()
        Stand.up().setBoxRunning(true)
    }

    /** Whether the active network claims internet access: the internet probe's first step (the box probe's is Wi-Fi, on). */
    private fun internet(on: Boolean) {
        // Replaces the active network's capabilities with a new set, adding only INTERNET when on,
        // so off leaves no capability at all.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { if (on) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    /** Starts the app as the launcher does, answers the consent dialog (null: expects none) and returns what the splash starts next. */
    private fun start(agree: Boolean?): Intent {
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Launch.answer reports whether a dialog was shown; a null agree expects none and passes
        // false.
        assertEquals("consent dialog shown", agree != null, Launch.answer(splash, agree ?: false))
        // Polls until the splash starts another screen, since it decides only after background
        // work.
        return Launch.await("the splash to start the next screen") { shadowOf(splash).nextStartedActivity }
    }

    /** The hidden codes stored where PhoneCheckInfoRepository reads them. */
    private fun storedCodes(): List<String> = Launch.await("hidden codes stored") {
        // Waits until the cache holds a value, then parses it as HiddenAppCodesResp and returns
        // its list; a null cache keeps the wait going.
        runBlocking { repository.getHiddenCodesCache() }?.let { Gson().fromJson(it, HiddenAppCodesResp::class.java).hiddenAppCodes }
    }

    @Test
    fun consentLinksOpenTheAgreementPages() {
        val app = RuntimeEnvironment.getApplication()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        ShadowLooper.idleMainLooper()
        // Found by its tag after idling, which lets the dialog's fragment transaction commit.
        val dialog = splash.supportFragmentManager.findFragmentByTag("recycle_confirm_dialog") as DialogFragment
        val message = dialog.requireView().requireViewById<TextView>(com.qualador.jdxzs.base.R.id.jdx_check_alert_dialog_content)
        assertTrue(message.movementMethod is LinkMovementMethod)
        // Spans are sorted by start position, so the first link in the text is checked first: page
        // 205, then page 204.
        val links = (message.text as Spanned).let { text -> text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) } }
        assertEquals(listOf("205", "204"), links.map { link ->
            link.onClick(message)
            val web = shadowOf(splash).nextStartedActivity
            assertEquals(JdxWebActivity::class.java.name, web.component!!.className)
            web.getStringExtra(WebActivity.WEB_URL_KEY)!!.substringAfterLast('/')
        })
    }

    @Test
    fun disagreeStoresDefaultsAndOpensMain() {
        // Disagreeing still reaches the main screen, stores an empty code list and leaves the
        // consent flag false.
        assertEquals(MainActivity::class.java.name, start(agree = false).component!!.className)
        assertEquals(emptyList<String>(), storedCodes())
        assertFalse(SPUtils.getInstance().getBoolean("sp_agree_private", false))
    }

    @Test
    fun agreeWithBoxUpStoresTheBoxAnswerAndASecondStartSkipsTheDialog() {
        internet(false) // so the codes can only come through the box
        assertEquals(MainActivity::class.java.name, start(agree = true).component!!.className)
        // FaceId is the code the box answers with.
        assertEquals(listOf("FaceId"), storedCodes())
        assertTrue(SPUtils.getInstance().getBoolean("sp_agree_private", false))
        val headers = ApiClient.getConfig().headers
        // Device-ID is set after consent without blocking, so it is awaited; Distinct-Id must
        // carry the same value.
        assertNotNull(Launch.await("device-id headers") { headers["Device-ID"] })
        assertEquals(headers["Device-ID"], headers["Distinct-Id"])
        // of the consent's SDKs only Sentry sends (Sensors sees no network type here), and the guard keeps it local
        assertTrue(Outside.tried.toString(), Outside.tried.all { URI(it).host == "sentry.vendor.example" })

        // Clearing the cache makes the second start fetch codes again; because consent is already
        // saved, no dialog is expected.
        runBlocking { repository.clearAllCache() }
        assertEquals(MainActivity::class.java.name, start(agree = null).component!!.className)
        assertEquals(listOf("FaceId"), storedCodes())
    }

    @Test
    fun agreeWithBoxDownStoresTheBackendAnswer() {
        // Box down and internet on, so the codes must come from the backend.
        Stand.up().setBoxRunning(false)
        internet(true)
        assertEquals(MainActivity::class.java.name, start(agree = true).component!!.className)
        assertEquals(listOf("FaceId"), storedCodes())
    }

    @Test
    fun agreeWithBoxAndBackendDownFallsBackToDefaults() {
        // Box and backend both down, so the stored codes fall back to an empty list; finally
        // brings the Stand back up.
        Stand.down()
        internet(true)
        try {
            assertEquals(MainActivity::class.java.name, start(agree = true).component!!.className)
            assertEquals(emptyList<String>(), storedCodes())
        } finally {
            Stand.up()
        }
    }
}
