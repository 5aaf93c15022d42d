/*
 * Builds MainActivity with a fixed total memory and checks the HomeFragment's device values, the
 * start button and each footer link. For the start button it checks the consent step and the
 * one-second guard against repeat starts. For each link it checks the web page's title and loaded
 * address. home() sets the ActivityManager shadow and clears DeviceInfo's cached RAM size before
 * building the activity, so the label reflects this test's memory. Launch.fresh and Launch.settle
 * bracket each test.
 */
package com.qualador.jdxzs.phonecheck

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.TextView
import app.check.mapping.DeviceInfo
import com.qualador.jdxzs.common.ui.JdxWebActivity
import com.qualador.jdxzs.phone.check.ui.StandardPhoneCheckActivity
import com.qualador.navigationbar.PjtToolbar
import com.qualador.pjt.basewebview.WebActivity
import host.Launch
import host.WithStand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Job 4: the home tab's device values, start button and links. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest : WithStand() {
    /**
     * Returns the activity and the HomeFragment's root view; first throws if no HomeFragment is
     * attached.
     */
    private fun home(): Pair<MainActivity, View> {
        val app = RuntimeEnvironment.getApplication()
        // 5,800,000,000 bytes is the total memory that the RAM label below is expected to show as
        // 6G.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 5_800_000_000L })
        // DeviceInfo keeps the RAM size it read in a static for the process: read it anew
        DeviceInfo::class.java.getDeclaredField("ramSize").apply { isAccessible = true }.setLong(null, 0L)
        // Launch.start supplies the intent; setup drives the activity to resumed, so the
        // fragment's view exists.
        val main = Robolectric.buildActivity(MainActivity::class.java, Launch.start()).setup().get()
        return main to main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
    }

    @Before
    fun fresh() = Launch.fresh()

    @After
    fun settle() = Launch.settle()

    @Test
    fun showsThisDeviceAndStartsTheRunAfterConsentOncePerSecond() {
        val (main, home) = home()
        // Robolectric reports "robolectric" as both brand and model.
        assertEquals("robolectric robolectric", home.requireViewById<TextView>(R.id.home_phone_model_name).text)
        assertEquals("运行内存 6G", home.requireViewById<TextView>(R.id.home_phone_ram_size).text)
        // Disk size depends on the host, so only the format, a whole number followed by G, is
        // checked.
        assertTrue(Regex("存储空间 \\d+G").matches(home.requireViewById<TextView>(R.id.home_phone_disk_size).text))
        assertTrue(home.requireViewById<View>(R.id.bg_iv_home_start).animation is RotateAnimation)

        val start = home.requireViewById<View>(R.id.home_start_phone_check)
        // The first click asks for consent; once agreed, the run's activity is started.
        start.performClick()
        assertTrue("consent asked", Launch.answer(main, agree = true))
        assertEquals(StandardPhoneCheckActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // A second click within one second starts nothing; advancing the clock by 1001 ms, just
        // past that window, lets the next click start the run again.
        start.performClick()
        assertNull("a second start within a second", shadowOf(main).nextStartedActivity)
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001))
        start.performClick()
        assertEquals(StandardPhoneCheckActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachLinkOpensTheWebPageOnItsUrlWithItsTitle() {
        val (main, home) = home()
        // Each link id is paired with the toolbar title and base address its page must show; the
        // record-number page has an empty title.
        for ((link, page) in listOf(
            R.id.tv_private1 to ("软件许可使用协议" to "http://content.example/opt-content/platform-rule/page/205"),
            R.id.tv_private2 to ("隐私协议" to "http://content.example/opt-content/platform-rule/page/204"),
            R.id.record_number to ("" to "https://beian.miit.gov.cn")
        )) {
            home.requireViewById<View>(link).performClick()
            val intent: Intent = shadowOf(main).nextStartedActivity
            assertEquals(JdxWebActivity::class.java.name, intent.component!!.className)
            val web = Robolectric.buildActivity(JdxWebActivity::class.java, intent).setup().get()
            // Idling lets the web activity set its title and load its page before the checks.
            ShadowLooper.idleMainLooper()
            assertEquals(page.first, web.requireViewById<PjtToolbar>(R.id.web_tool_bar).title.toString())
            val loaded = shadowOf(web.requireViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl
            // The loaded address is the base address followed by a timeStamp query, while the
            // intent extra keeps the bare base address.
            assertTrue(loaded, loaded.startsWith(page.second + "?timeStamp="))
            assertEquals(page.second, intent.getStringExtra(WebActivity.WEB_URL_KEY))
        }
    }
}
