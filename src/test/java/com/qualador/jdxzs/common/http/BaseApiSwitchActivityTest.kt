/*
 * Robolectric test of the API environment switch screen. It stores hidden codes and a QR bitmap,
 * opens the screen by its router path and picks UAT. It then checks that the UAT base URL reaches
 * BaseUrlConfig, the ApiClient config and a freshly built Retrofit. Last, it checks that the
 * stored check data is cleared and that the splash screen starts on a cleared task.
 */
package com.qualador.jdxzs.common.http

import android.content.Intent
import android.graphics.Bitmap
import android.widget.RadioButton
import app.baseurl.BaseApiType
import app.baseurl.BaseUrlConfig
import app.check.mapping.PhoneCheckInfoRepository
import app.net.client.ApiClient
import com.qualador.jdxzs.common.R
import com.qualador.jdxzs.common.resp.HiddenAppCodesResp
import com.qualador.jdxzs.phonecheck.SplashActivity
import e.a.b.b.viewmodel.FunctionCheckViewModel
import host.Launch
import host.WithStand
import kotlinx.coroutines.runBlocking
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

/** Job 6: the API environment switch, opened by its route. No request is sent to the chosen environment. */
@RunWith(RobolectricTestRunner::class)
class BaseApiSwitchActivityTest : WithStand() {
    @Before
    fun fresh() = Launch.fresh()

    @After
    fun settle() = Launch.settle()

    @Test
    fun newEnvironmentIsSavedAndUsedChecksClearedAndSplashRestarted() {
        val app = RuntimeEnvironment.getApplication()
        val repository = PhoneCheckInfoRepository.instance
        val checks = FunctionCheckViewModel()
        checks.saveHiddenCodes(HiddenAppCodesResp(listOf("FaceId")))
        checks.updateQrCodeBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Waits until the hidden-codes cache reads back a value, so the switch starts from stored
        // data.
        Launch.await("check data stored") { runBlocking { repository.getHiddenCodesCache() } }

        Launch.router().build("/jdxzs_common/api_switch_activity").navigation()
        // The router only starts an intent, so Robolectric builds the activity from that next
        // started intent.
        val screen = Robolectric.buildActivity(BaseApiSwitchActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Production is the checked option before any change.
        assertTrue(screen.requireViewById<RadioButton>(R.id.base_api_product).isChecked)

        screen.requireViewById<RadioButton>(R.id.base_api_uat).performClick()
        val uat = BaseUrlConfig.getBaseUrls()[BaseApiType.BASE_API_UAT.apiCode]
        assertEquals("http://uat-gateway.example/", uat)
        assertEquals(BaseApiType.BASE_API_UAT.apiCode, BaseUrlConfig.companion.getBaseApi())
        assertEquals(uat, BaseUrlConfig.companion.getBaseUrl())
        assertEquals(uat, ApiClient.getConfig().baseApi)
        assertEquals(uat, ApiClient.getRetrofitBuilder().build().baseUrl().toString())

        // The lambda gives true once the cache is null and null otherwise, so await keeps polling
        // until the clearing has happened.
        Launch.await("check data cleared") { if (runBlocking { repository.getHiddenCodesCache() } == null) true else null }
        assertNull(checks.qrCodeBitmap().value)
        val splash = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        // Masking with the flag checks that CLEAR_TASK is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
