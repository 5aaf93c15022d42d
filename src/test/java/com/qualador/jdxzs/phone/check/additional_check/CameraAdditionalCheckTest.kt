/*
 * Robolectric tests for the camera stress test that is opened from the manual tab's hidden-problem
 * card. Setup registers a back camera whose parameters offer torch, grants the camera permission,
 * declares the camera features to Checks, and opens the manual tab so the card's subtitle can be
 * held. Each test opens the check screen with Checks.open and answers its sheet or result dialog
 * by tag. The tests advance the main looper clock to drive the countdown, then read the card text
 * and the codes that generateAppCodes gives for "Hide Problem". The flash mode the screen sets is
 * read through the Parameters object kept from setup.
 */
package com.qualador.jdxzs.phone.check.additional_check

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.audio.stream.generateAppCodes
import app.check.util.TimeFormatter
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.common.req.AppCode
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phonecheck.MainActivity
import host.Checks
import host.WithStand
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import java.time.Duration

/**
 * Native graphics mode makes Robolectric run real graphics code rather than its legacy stubs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraAdditionalCheckTest : WithStand() {
    companion object {
        /**
         * Tag of the duration sheet the check screen shows when it opens. Tests reach its buttons
         * through Checks.dialogView.
         */
        const val SHEET = "camera_additional_check_start_dialog"
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Parameters taken from camera 0 in setup. Tests read flashMode on them to see the torch go on
     * during a run and off after it.
     */
    private lateinit var flash: Camera.Parameters
    private lateinit var main: MainActivity
    private lateinit var card: TextView

    /** A back camera with a torch; the main screen's manual tab shows the hidden-problem card. */
    @Before
    fun device() {
        // Camera id 0 is registered as back-facing before Camera.open(0) is called on it.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        Camera.open(0).apply {
            flash = parameters
            // Off and torch are set as the supported flash modes on the shadow of these
            // parameters.
            shadowOf(flash).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH)
            // The camera is released so the screen under test can open it itself.
            release()
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        Checks.device(PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FLASH)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.main_manual_phone_check)!!.performClick()
        // The card is waited for because it is only looked up after the tap on the manual tab. The
        // assertion fails if it never appears.
        assertTrue(Checks.until { main.findViewById<TextView?>(R.id.manual_check_hide_ill_tv2) != null })
        card = main.findViewById<TextView>(R.id.manual_check_hide_ill_tv2)!!
    }

    /**
     * Opens the stress check as a manual check for an item coded "Hide Problem". The other
     * constructor values are empty, zero or null.
     */
    private fun open(): CameraAdditionalCheckActivity = Checks.open(
        FunctionCheckModel("Hide Problem", "", 0, 0, null), FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL)

    /**
     * generateAppCodes is run to completion with runBlocking. The result is cut down to this
     * check's entries, so other items do not affect the comparisons.
     */
    private fun reported() = runBlocking { generateAppCodes(main, emptyList()) }.filter { it.code == "Hide Problem" }

    /**
     * Route -> duration sheet (leaving and coming back meanwhile starts nothing) -> capture loop with the torch on
     * and the countdown -> result dialog -> card and report.
     */
    @Test
    fun stressRunToResult() {
        val screen = open()
        val timer = screen.findViewById<TextView>(R.id.camera_additional_check_timer)!!
        // The sheet with its start button must be up before the lifecycle round trip below.
        Checks.dialogView<View>(screen, SHEET, R.id.camera_additional_check_start)
        // The screen is paused, stopped and restarted while the sheet is open. For the next 2 s
        // the timer must still read 02:00, so the round trip started no countdown.
        Checks.controller.pause().stop().restart().start().resume()
        assertFalse(Checks.until(2000) { timer.text.toString() != "02:00" })
        Checks.dialogView<View>(screen, SHEET, R.id.camera_additional_check_start).performClick()
        // Only the tap on start turns the torch on.
        assertTrue(Checks.until { flash.flashMode == Camera.Parameters.FLASH_MODE_TORCH })
        // One second on the main looper clock moves the label from 02:00 to 01:5x. The text is
        // passed as the message so that a failure shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(timer.text.toString(), timer.text.startsWith("01:5"))
        // Two more minutes take the countdown past zero, and the complete dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        // The abnormal2 answer stands for high temperature. The torch goes off, the screen
        // finishes, the card shows the temperature text, and the report carries "2".
        Checks.dialogView<View>(screen, "camera_additional_check_complete_dialog", R.id.camera_additional_check_abnormal2).performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flash.flashMode)
        assertTrue(screen.isFinishing)
        assertTrue(Checks.until { card.text == app.getString(R.string.phone_check_camera_additional_check_temperature_high) })
        assertEquals(listOf(AppCode("Hide Problem", "2")), reported())
    }

    /** "Fps lost" on the sheet is an abnormal result; leaving a run (pause button) is QUITE, left out of the report. */
    @Test
    fun fpsLostAndQuit() {
        // Fps lost on the sheet ends the check without a run; the card and report show value "3".
        Checks.dialogView<View>(open(), SHEET, R.id.camera_additional_check_fps_lost).performClick()
        assertTrue(Checks.until { card.text == app.getString(R.string.phone_check_camera_additional_check_fps_lost) })
        assertEquals(listOf(AppCode("Hide Problem", "3")), reported())

        val screen = open()
        Checks.dialogView<View>(screen, SHEET, R.id.camera_additional_check_start).performClick()
        // Pausing a running check leaves it. The card shows the quit text, and no "Hide Problem"
        // code is reported, so the earlier "3" no longer appears.
        screen.findViewById<View>(R.id.camera_additional_check_pause)!!.performClick()
        assertTrue(screen.isFinishing)
        assertTrue(Checks.until { card.text == app.getString(R.string.phone_check_camera_additional_check_quite) })
        assertFalse(reported().isNotEmpty())
    }

    /** Leaving the app stops the countdown; back in the app it goes on from the time left, not from the start. */
    @Test
    fun stopPausesAndResumeGoesOn() {
        val screen = open()
        Checks.dialogView<View>(screen, SHEET, R.id.camera_additional_check_start).performClick()
        val timer = screen.findViewById<TextView>(R.id.camera_additional_check_timer)!!
        // Thirty seconds on the clock bring the timer down to 01:3x.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val left = timer.text.toString()
        assertTrue(left, left.startsWith("01:3"))
        // Stopped, the clock advances 3 min, more than the 2 min run. The text must stay the same,
        // and no complete dialog may appear.
        Checks.controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        assertEquals(left, timer.text.toString())
        assertNull(screen.supportFragmentManager.findFragmentByTag("camera_additional_check_complete_dialog"))
        Checks.controller.start().resume()
        assertTrue(Checks.until { timer.text.toString() != left })
        // The mm:ss strings have the same width, so string order matches time order. For example,
        // "01:29" < "01:30" < "02:00". The timer being below left and still at 01: means it went
        // on from the time left.
        assertTrue(timer.text.toString(), timer.text.toString() < left && timer.text.startsWith("01:"))
    }

    /** The countdown label: minutes and seconds, hours only when there are any. */
    @Test
    fun countdownFormat() {
        // 120 000 ms gives 02:00. 59 999 ms gives 00:59, so part seconds are dropped, not rounded
        // up. 3 725 000 ms is 1 h 2 min 5 s and gains an hours field.
        val format = { ms: Long -> TimeFormatter.companion.formatDuration(ms, false, true, false) }
        assertEquals("02:00", format(120_000))
        assertEquals("00:59", format(59_999))
        assertEquals("01:02:05", format(3_725_000))
    }
}
