/*
 * Robolectric tests for the manual checks: phone call, volume keys, USB charging, flashlight and
 * vibrator. Each test first sets the device state through Robolectric shadows, such as the SIM
 * state, system features, sticky battery broadcasts, a camera or the vibrator. It then lists the
 * check with CheckScreens.list, opens its screen and drives it with clicks, key events or
 * broadcasts. Results are read back as a value/state pair, for example "1" to STATE_NORMAL or "2"
 * to STATE_ABNORMAL. CheckScreens.stillChecking sits between steps where the check has not decided
 * yet.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.os.BatteryManager
import android.os.Vibrator
import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_DEFAULT
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.ui.StandardPhoneCheckActivity
import host.CheckScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper

/** Phone call, volume keys, charging, flashlight and vibrator. */
@RunWith(RobolectricTestRunner::class)
class ManualCheckTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the TelephonyManager; the SIM state must be set on it before the screen is opened.
     */
    private val telephony get() = shadowOf(app.getSystemService(TelephonyManager::class.java)!!)

    /** With a SIM: the call dialog dials 114; after the call the user answers "normal". */
    @Test
    fun phoneCallWithSimAnswerNormal() {
        // With a SIM ready, the SIM-card view stays hidden and the call dialog is used.
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        CheckScreens.list("Telephony.Status")
        val screen = CheckScreens.open<FragmentActivity>("Telephony.Status").get()
        assertFalse(screen.findViewById<View>(R.id.tv_sim_card)!!.isShown)
        // The 114 option in the PhoneCallDialog starts an ACTION_DIAL intent, which is read back
        // from the application's queue of started activities.
        CheckScreens.tap(screen, "PhoneCallDialog", R.id.tv_call_114)
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:114", dial.action to dial.dataString)
        // Cancelling the dialog leaves the normal/abnormal buttons for the answer.
        CheckScreens.tap(screen, "PhoneCallDialog", R.id.tv_call_cancel)
        screen.findViewById<View>(R.id.phone_call_check_normal)!!.performClick()
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("Telephony.Status"))
    }

    /** No SIM, opened by the standard run: the tips and the skip, which records "1" and pauses the run. */
    @Test
    fun phoneCallNoSimSkipPausesStandardRun() {
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        val pm = shadowOf(app.packageManager)
        // With these features off, the test expects the first screen the standard run starts to be
        // Telephony.Status.
        listOf(PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FRONT, PackageManager.FEATURE_FACE,
            PackageManager.FEATURE_FINGERPRINT, PackageManager.FEATURE_BLUETOOTH, PackageManager.FEATURE_BLUETOOTH_LE,
            PackageManager.FEATURE_SENSOR_LIGHT, PackageManager.FEATURE_SENSOR_PROXIMITY).forEach { pm.setSystemFeature(it, false) }
        CheckScreens.list("Telephony.Status")
        CheckScreens.routerOnThisApp()
        // setup() creates, starts and resumes the standard run, which then starts the check
        // screens itself.
        val run = Robolectric.buildActivity(StandardPhoneCheckActivity::class.java).setup().get()
        // Waits until the run has queued a started activity, which follow then opens as
        // Telephony.Status.
        CheckScreens.until { shadowOf(app).peekNextStartedActivity() != null }
        val screen = CheckScreens.follow<FragmentActivity>("Telephony.Status").get()
        assertTrue(screen.findViewById<View>(R.id.tv_call_phone_tips)!!.isShown)
        // Skipping through the SIM-card view sets value "1" but leaves the state at STATE_DEFAULT,
        // unlike an answer.
        screen.findViewById<View>(R.id.tv_sim_card)!!.performClick()
        CheckScreens.until { CheckScreens.item("Telephony.Status")!!.value == "1" }
        assertEquals(STATE_DEFAULT, CheckScreens.item("Telephony.Status")!!.state)
        // The start/pause button shows the resume text, so the run is paused.
        assertEquals(run.getString(R.string.common_test_resume), run.findViewById<Button>(R.id.standard_phone_check_start_pause)!!.text)
        // Gives the run about a second of main-looper time; the null below asserts that no further
        // screen was started during it.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun volumeKeysBothPressedIsNormal() {
        CheckScreens.list("button")
        val screen = CheckScreens.open<FragmentActivity>("button").get()
        // Volume down alone leaves the check open; the result comes only once volume up has also
        // been pressed.
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        CheckScreens.stillChecking("button")
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("button"))
    }

    @Test
    fun volumeKeysErrorButtonIsAbnormal() {
        CheckScreens.list("button")
        val screen = CheckScreens.open<FragmentActivity>("button").get()
        // With only one key pressed, the error button records "2" abnormal.
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        screen.findViewById<View>(R.id.volume_keys_check_error)!!.performClick()
        assertEquals("2" to STATE_ABNORMAL, CheckScreens.result("button"))
    }

    /**
     * Builds an ACTION_BATTERY_CHANGED intent that carries only EXTRA_STATUS; because it is sent
     * sticky, a receiver registered later still receives it.
     */
    private fun battery(status: Int) = Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)

    @Test
    fun chargingIsNormal() {
        // Sent before the screen opens, so the check finishes as "1" normal with no user input.
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING))
        CheckScreens.list("USBCharge")
        CheckScreens.open<FragmentActivity>("USBCharge")
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("USBCharge"))
    }

    /** Discharging waits; a full battery on the charger counts as charging. */
    @Test
    fun notChargingWaitsThenFullIsNormal() {
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING))
        CheckScreens.list("USBCharge")
        CheckScreens.open<FragmentActivity>("USBCharge")
        CheckScreens.stillChecking("USBCharge")
        // A full battery is counted as charging, so the waiting check now passes.
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_FULL))
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("USBCharge"))
    }

    /** Not charging: the user's "abnormal". */
    @Test
    fun notChargingAnsweredAbnormal() {
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_NOT_CHARGING))
        CheckScreens.list("USBCharge")
        val screen = CheckScreens.open<FragmentActivity>("USBCharge").get()
        // When the battery is not charging, the user's abnormal answer gives "2".
        screen.findViewById<View>(R.id.battery_charge_abnormal)!!.performClick()
        assertEquals("2" to STATE_ABNORMAL, CheckScreens.result("USBCharge"))
    }

    /** The torch is on while the screen is shown and off after the answer. */
    @Test
    fun flashlightOnWhileShownAnswerNormal() {
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java)!!)
        // Adds camera "0" so that the screen has a torch to switch; FEATURE_CAMERA_FLASH is passed
        // to list.
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        CheckScreens.list("FlashLightManual", PackageManager.FEATURE_CAMERA_FLASH)
        val screen = CheckScreens.open<FragmentActivity>("FlashLightManual").get()
        assertTrue(cameras.getTorchMode("0"))
        screen.findViewById<View>(R.id.flash_light_check_normal)!!.performClick()
        // The torch is switched off once the answer is given, before the result is checked.
        assertFalse(cameras.getTorchMode("0"))
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("FlashLightManual"))
    }

    /** The vibrator runs while the screen is shown and stops at the answer. */
    @Test
    fun vibratorOnWhileShownAnswerAbnormal() {
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java)!!)
        // Declares a vibrator so that the check finds one to run.
        vibrator.setHasVibrator(true)
        CheckScreens.list("Vibrator")
        val screen = CheckScreens.open<FragmentActivity>("Vibrator").get()
        assertTrue(vibrator.isVibrating)
        screen.findViewById<View>(R.id.vibrator_check_abnormal)!!.performClick()
        // isCancelled after the answer shows that the screen stopped the vibration.
        assertTrue(vibrator.isCancelled)
        assertEquals("2" to STATE_ABNORMAL, CheckScreens.result("Vibrator"))
    }
}
