/*
 * Robolectric tests for the camera checks. The back camera goes from CameraFrontBackActivity to
 * CameraCheckActivity and on to the system camera. Robolectric starts none of these, so the test
 * starts each screen and hands each result back with receiveResult. The front camera uses
 * CameraCustomCheckActivity's own preview and shot button. Results are read with Checks.result as
 * the value and state written for the item code. The last test starts the front camera from a
 * standard run and checks what backing out does to the item and to the run.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_DEFAULT
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.ui.StandardPhoneCheckActivity
import host.Checks
import host.WithStand
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraCheckTest : WithStand() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The camera permission is granted before every test.
     */
    @Before
    fun camera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /** Back camera: route -> "go" -> the system camera shoots into the app's file -> photo shown -> answer -> list. */
    @Test
    fun backCameraPhotoAnswered() {
        Checks.device(PackageManager.FEATURE_CAMERA)
        val frontBack = Checks.open<CameraFrontBackActivity>("MainCamera")
        frontBack.findViewById<View>(R.id.camera_front_back_goto)!!.performClick()
        // The tap must have started an activity for result with request 2048. Robolectric does not
        // launch it, so the test starts CameraCheckActivity from that Intent itself.
        val toCheck = Checks.startedForResult(frontBack, 2048)
        val check = Checks.start<CameraCheckActivity>(toCheck.intent)
        // The check screen in turn asks the system camera, with request 1911, for
        // ACTION_IMAGE_CAPTURE with an output Uri.
        val capture = Checks.startedForResult(check, 1911)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val uri = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The test writes the photo itself: a 64x48 JPEG in the app's files directory, named by
        // the Uri's last path segment, which is where the screen reads it from.
        File(check.filesDir, uri.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // RESULT_OK makes the screen load the file. The test waits until the ImageView has a
        // drawable.
        shadowOf(check).receiveResult(capture.intent, Activity.RESULT_OK, null)
        assertTrue(Checks.until { check.findViewById<ImageView>(R.id.camera_check_image)!!.drawable != null })
        check.findViewById<View>(R.id.camera_check_back_normal)!!.performClick()
        assertTrue(check.isFinishing)
        // The check's result code and Intent are handed back to frontBack. frontBack then finishes
        // and the item gets "1", normal.
        shadowOf(frontBack).receiveResult(toCheck.intent, shadowOf(check).resultCode, shadowOf(check).resultIntent)
        assertTrue(frontBack.isFinishing)
        assertTrue(Checks.result("MainCamera", "1", STATE_NORMAL))
    }

    /** No photo (the system camera cancelled): the screen reports 0 and the manual answers decide. */
    @Test
    fun cancelledCaptureFallsBackToManualAnswers() {
        Checks.device(PackageManager.FEATURE_CAMERA)
        val frontBack = Checks.open<CameraFrontBackActivity>("MainCamera")
        frontBack.findViewById<View>(R.id.camera_front_back_goto)!!.performClick()
        val toCheck = Checks.startedForResult(frontBack, 2048)
        val check = Checks.start<CameraCheckActivity>(toCheck.intent)
        // A cancelled capture makes the check screen finish with result code 2049 and args_type 0.
        shadowOf(check).receiveResult(Checks.startedForResult(check, 1911).intent, Activity.RESULT_CANCELED, null)
        assertEquals(2049, shadowOf(check).resultCode)
        assertEquals(0, shadowOf(check).resultIntent.getIntExtra("args_type", -1))
        shadowOf(frontBack).receiveResult(toCheck.intent, 2049, shadowOf(check).resultIntent)
        // Given that result, frontBack shows its bottom answers. The unavailable answer writes
        // "2", abnormal.
        assertEquals(View.VISIBLE, frontBack.findViewById<View>(R.id.view_bottom)!!.visibility)
        frontBack.findViewById<View>(R.id.camera_check_back_unavailable)!!.performClick()
        assertTrue(Checks.result("MainCamera", "2", STATE_ABNORMAL))
    }

    /** Front camera: route -> preview -> shot into a file -> photo and options -> answer -> list. */
    @Test
    fun frontCameraShotAnswered() {
        // Camera 0 is registered as front-facing for the custom screen to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        Checks.device(PackageManager.FEATURE_CAMERA_FRONT)
        val screen = Checks.open<CameraCustomCheckActivity>("FrontCamera")
        // Pending main-thread work runs before the shot button is tapped.
        ShadowLooper.idleMainLooper()
        screen.findViewById<View>(R.id.camera_shot)!!.performClick()
        // After the shot, the options show and the preview hides. A non-empty file named jdx_ must
        // exist in filesDir.
        assertTrue(Checks.until { screen.findViewById<View>(R.id.camera_check_options)!!.visibility == View.VISIBLE })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.camera_capture_preview)!!.visibility)
        assertTrue(screen.filesDir.listFiles()!!.any { it.name.startsWith("jdx_") && it.length() > 0 })
        // The front shake answer writes "11", abnormal.
        screen.findViewById<View>(R.id.camera_check_front_shake)!!.performClick()
        assertTrue(Checks.result("FrontCamera", "11", STATE_ABNORMAL))
    }

    /** Back out of the front camera check that the standard run started: the item is restored and the run pauses. */
    @Test
    fun backFromFrontCameraPausesTheRun() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        Checks.device(PackageManager.FEATURE_CAMERA_FRONT)
        val run = Robolectric.buildActivity(StandardPhoneCheckActivity::class.java).setup().get()
        // The standard run starts the front camera check itself; Checks.started gives the Intent
        // it used.
        val screen = Checks.start<CameraCustomCheckActivity>(Checks.started())
        assertEquals(CameraCustomCheckActivity::class.java.name, screen.componentName.className)
        // Backing out puts the item back to a null value and STATE_DEFAULT.
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        assertTrue(Checks.result("FrontCamera", null, STATE_DEFAULT))
        // The condition is never true, so this waits the full 1500 ms. That gives the run time to
        // start another screen, and the next line asserts that none was started.
        Checks.until(1500) { false }
        assertNull(shadowOf(app).nextStartedActivity)
        // The run's start/pause button reads the resume text, so the run is paused.
        assertEquals(app.getString(R.string.common_test_resume), run.findViewById<Button>(R.id.standard_phone_check_start_pause)!!.text)
    }
}
