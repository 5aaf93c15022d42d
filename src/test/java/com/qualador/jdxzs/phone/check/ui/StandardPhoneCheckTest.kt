package com.qualador.jdxzs.phone.check.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.function_check.PhoneCallCheckActivity
import com.qualador.jdxzs.phone.check.function_check.VibratorCheckActivity
import com.qualador.jdxzs.phone.check.function_check.WiFiCheckActivity
import host.Screens
import host.WithStand
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StandardPhoneCheckTest : WithStand() {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun close() = Screens.closeAll()

    /** Nothing is launched within the run's 500 ms start delay and after it. */
    private fun assertNothingStarted(run: StandardPhoneCheckActivity) {
        Thread.sleep(700)
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(app).nextStartedActivity ?: shadowOf(run).nextStartedActivity)
    }

    /**
     * Jobs 7-9 from the start: the home button's run lists this device's automatic checks with names and icons,
     * opens each one's own screen by its route, moves on as each writes its result, then the result screen counts
     * the abnormal ones.
     */
    @Test
    fun startButtonRunsEachCheckScreenThenCountsAbnormal() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_WIFI, true)
        val main = Screens.startAgreed()
        // Two checks with simple screens stay: WiFi (answers by itself while WiFi is on) and the vibrator (yes/no).
        Screens.keepChecks("WIFI", "Vibrator")
        main.requireViewById<View>(com.qualador.jdxzs.phonecheck.R.id.home_start_phone_check).performClick()
        val run = Screens.next(main) as StandardPhoneCheckActivity
        assertTrue(run.requireViewById<TextView>(R.id.standard_phone_check_device_name).text.startsWith("${Build.BRAND} ${Build.MODEL} "))

        val list = run.requireViewById<RecyclerView>(R.id.function_check_list)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.requireViewById<TextView>(R.id.function_check_item_name).text.toString() to
                shadowOf(it.requireViewById<ImageView>(R.id.function_check_item_icon).drawable).createdFromResId
        }
        assertEquals(listOf("WiFi" to R.drawable.ic_wifi_off, "振动器" to R.drawable.ic_shake_off), rows)

        assertTrue(Screens.next(run) is WiFiCheckActivity)
        val vibrator = Screens.next(run)
        assertTrue(vibrator is VibratorCheckActivity)
        assertEquals(run.getString(R.string.phone_check_completed_formatter, 1, 2),
            run.requireViewById<TextView>(R.id.standard_phone_check_progress_count).text)
        vibrator.requireViewById<View>(R.id.vibrator_check_abnormal).performClick()

        val result = Screens.next(run)
        assertTrue(result is PhoneCheckResultActivity)
        assertTrue(run.isFinishing)
        Screens.waitFor("the result header") {
            result.requireViewById<TextView>(R.id.phone_check_result_remind).text ==
                result.getString(R.string.remind_check_result_abnormal, "1")
        }
    }

    /** The pause button pauses and resumes; the phone-call screen's event pauses; back pauses, back again leaves. */
    @Test
    fun pauseResumeBackAndPhoneCallEvent() {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        Screens.keepChecks("Telephony.Status")
        val run = Screens.open(Intent(app, StandardPhoneCheckActivity::class.java)) as StandardPhoneCheckActivity
        val button = run.requireViewById<Button>(R.id.standard_phone_check_start_pause)
        val resume = run.getString(R.string.common_test_resume)

        button.performClick()
        assertEquals(resume, button.text)
        assertNothingStarted(run)
        button.performClick()
        assertEquals(run.getString(R.string.common_test_suspend), button.text)
        val call = Screens.next(run)
        assertTrue(call is PhoneCallCheckActivity)

        // Without a SIM card the phone-call screen posts its event, which pauses the run.
        call.requireViewById<View>(R.id.tv_sim_card).performClick()
        assertEquals(resume, button.text)
        assertNothingStarted(run)

        button.performClick()
        assertTrue(Screens.next(run) is PhoneCallCheckActivity)
        run.onBackPressed()
        assertEquals(resume, button.text)
        assertFalse(run.isFinishing)
        run.onBackPressed()
        assertTrue(run.isFinishing)
    }
}
